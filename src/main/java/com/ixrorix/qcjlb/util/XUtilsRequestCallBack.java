/*
 * Receives httpPost outcomes: result "0001", any other result, or a request or parse failure.
 */
package com.ixrorix.qcjlb.util;

import org.json.JSONObject;

public interface XUtilsRequestCallBack {
    //成功返回

    void success(JSONObject jsonObject) ;

    void errorMsg(JSONObject jsonObject);
    //失败返回
    void failure();
}
