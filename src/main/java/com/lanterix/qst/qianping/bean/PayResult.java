package com.lanterix.qst.qianping.bean;

import java.util.Map;

/** Alipay's answer to PayTask.payV2, as the Map it returns ("resultStatus", "result", "memo"). */
public class PayResult {

    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
