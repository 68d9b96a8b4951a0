/*
 * Reads the resultStatus value from a raw pay result by splitting it on ';' and unwrapping the
 * part framed as resultStatus={...}; other parts are ignored and a null input leaves it null.
 */
package com.ixrorix.qcjlb.config.alipay;

/**
 * 支付结果，由 PayTask 返回的 "resultStatus={9000};memo={...};result={...}" 解析而来。
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                // For example, the part "resultStatus={9000}" yields "9000".
                resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }

    /** 9000 成功，8000 等待确认，其它为失败 */
    public String getResultStatus() {
        return resultStatus;
    }
}
