/*
 * Keeps the resultStatus and result entries of the raw payment answer map; with a null map both
 * stay null, as do entries the map lacks.
 */
package util;

import java.util.Map;

/**
 * The answer of Alipay's PayTask.payV2; resultStatus "9000" means paid.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
