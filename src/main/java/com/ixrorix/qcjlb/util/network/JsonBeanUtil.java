/*
 * Converts between BaseBean subclasses and org.json objects by reflection over each class's own
 * declared fields, matching JSON keys to field names exactly. Serialising calls a getter per field
 * and keeps only non-empty String values. Deserialising creates or reuses a bean and copies each
 * present key as a string, through setters or by writing fields directly. Errors are printed and
 * swallowed, so callers get partly filled or null objects rather than exceptions.
 */
package com.ixrorix.qcjlb.util.network;

import android.text.TextUtils;

import com.ixrorix.qcjlb.bean.BaseBean;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonBeanUtil {
	public static JSONArray beanList2JsonArray(List<BaseBean> dataList) {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < dataList.size(); i++) {
			jsonArray.put(bean2Json(dataList.get(i)));
		}
		return jsonArray;
	}

	public static JSONObject bean2Json(BaseBean bean) {
		JSONObject json = new JSONObject();
		try {
			// getDeclaredFields sees only the bean's own class, not fields inherited from
			// BaseBean.
			Field[] fields = bean.getClass().getDeclaredFields();
			for (int j = 0; j < fields.length; j++) {
				Field field = fields[j];
				String fieldName = field.getName();
				if (fieldName.equals("serialVersionUID")) {
					continue;
				}
				// Field "userName" maps to getter getUserName.
				String fieldNameD = fieldName.substring(0, 1).toUpperCase()
						+ fieldName.substring(1);
				String getMethodName = "get" + fieldNameD;
				Method getMethod = bean.getClass().getMethod(getMethodName);
				// The getter result is cast to String, so a getter of another type throws; the
				// catch then ends the loop and the object keeps only fields handled before it.
				String value = (String) getMethod.invoke(bean);
				if ((null != value) && !TextUtils.isEmpty(value)) {
					json.put(fieldName, getMethod.invoke(bean));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static List<BaseBean> beanList4JsonArray(JSONArray jsonArray,
			Class<?> clazz) {
		List<BaseBean> list = new ArrayList<BaseBean>();
		// An element that is not an object is skipped; a bean that failed to instantiate is added
		// as null.
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				list.add(bean4Json(jsonArray.getJSONObject(i), clazz));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static <T extends BaseBean> List<T> beansFromJsonArray(JSONArray jsonArray,
			Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				list.add(beanFromJson(jsonArray.getJSONObject(i), clazz));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static <T extends BaseBean> T beanFromJson(JSONObject jo,
			Class<T> clazz) {
		T bean = null;
		try {
			// Needs a no-argument constructor; if creation fails, null is returned.
			bean = clazz.newInstance();
			Field[] fields = clazz.getDeclaredFields();
			for (int j = 0; j < fields.length; j++) {
				Field field = fields[j];
				String fieldName = field.getName();
				if (!jo.has(fieldName)) {
					continue;
				}
				if (fieldName.equals("serialVersionUID")) {
					continue;
				}
				// Writes the field itself through reflection, bypassing any setter; the value is
				// jo's string form of that key.
				field.set(bean,jo.getString(fieldName));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	/**
	 * Fills a bean the caller already built and returns that same instance.
	 */
	public static <T extends BaseBean> T beanFromJson(JSONObject jo,
			Class<T> clazz,T bean) {
		try {
			Field[] fields = clazz.getDeclaredFields();
			for (int j = 0; j < fields.length; j++) {
				Field field = fields[j];
				String fieldName = field.getName();
				if (!jo.has(fieldName)) {
					continue;
				}
				if (fieldName.equals("serialVersionUID")) {
					continue;
				}
				field.set(bean,jo.getString(fieldName));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	public static BaseBean bean4Json(JSONObject jo, Class<?> clazz) {
		BaseBean bean = null;
		try {
			bean = (BaseBean) clazz.newInstance();
			Field[] fields = clazz.getDeclaredFields();
			for (int j = 0; j < fields.length; j++) {
				Field field = fields[j];
				String fieldName = field.getName();
				if (!jo.has(fieldName)) {
					continue;
				}
				if (fieldName.equals("serialVersionUID")) {
					continue;
				}
				String fieldNameD = fieldName.substring(0, 1).toUpperCase()
						+ fieldName.substring(1);
				String setMethodName = "set" + fieldNameD;
				// Only a setter taking a single String is found; a missing one throws and stops
				// the remaining fields.
				Method setMethod = clazz.getMethod(setMethodName, String.class);
				setMethod.invoke(bean, jo.getString(fieldName).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * Example: fields id and name of class SysUser give " Sys_User.Id ,Sys_User.Name ".
	 */
	protected String getTableField(Class clazz) {
		// 获取表字段
		StringBuffer tableClunms = new StringBuffer();
		try {
			Field[] fields = clazz.getDeclaredFields();
			for (int j = 0; j < fields.length; j++) {
				Field field = fields[j];
				String fieldName = field.getName();
				String fieldNameD = fieldName.substring(0, 1).toUpperCase()
						+ fieldName.substring(1);
				if (j == 0) {
					tableClunms.append(" ");
				} else {
					tableClunms.append(",");
				}
				tableClunms.append(getTableName(clazz));
				tableClunms.append(".");
				tableClunms.append(fieldNameD);
				tableClunms.append(" ");
			}
		} catch (Exception e) {

		}
		return tableClunms.toString();
	}

	protected String getTableName(Class clazz) {
		String classPackage = clazz.toString();
		// clazz.toString() reads like "class pkg.SysUser", so the text after the last dot is the
		// simple name; a "Sys" prefix gains an underscore, turning SysUser into Sys_User.
		String className = classPackage.substring(classPackage
				.lastIndexOf(".") + 1);
		String prefix = className.substring(0, 3);
		String tableName;
		if (prefix.equals("Sys")) {
			tableName = prefix + "_" + className.substring(3);
		} else {
			tableName = className;
		}
		return tableName;
	}
}
