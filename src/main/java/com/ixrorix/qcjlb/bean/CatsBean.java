/*
 * Holds one goods category as three plain string fields with getters and setters and sends no
 * requests of its own; parentId separates top-level categories ("0") from nested ones.
 */
package com.ixrorix.qcjlb.bean;

/** 商品分类：顶层分类的 parentId 为 "0" */
public class CatsBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String categoryId;
    private String categoryName;
    /**
     * Kept as a string, so a top-level check compares it with "0" as text rather than as a number.
     */
    private String parentId;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
