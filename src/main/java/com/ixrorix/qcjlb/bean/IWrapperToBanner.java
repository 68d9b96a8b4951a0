/*
 * Lets an implementing type turn itself into a BannerBean.
 */
package com.ixrorix.qcjlb.bean;

public interface IWrapperToBanner {
    BannerBean wrapperToBanner();
}
