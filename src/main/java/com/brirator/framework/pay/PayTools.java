/*
 * Maps the SIM operator code, read from the telephony service of the SDK's application context, to
 * a PayDef operator constant, falling back to unknown.
 */
package com.brirator.framework.pay;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.brirator.framework.LySdk;

public class PayTools {

    /**
     * 运营商: 由SIM卡的MCC+MNC得出, 无SIM卡时为未知
     */
    public static int getPayOperator() {
        TelephonyManager tm = (TelephonyManager) LySdk.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getSimOperator();
        if (operator == null) {
            return PayDef.PAY_OPERATOR_UNKNOW;
        }
        // The code is MCC followed by MNC: "46002" returns CMCC, and any code not listed, a
        // foreign one included, falls to default as unknown.
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return PayDef.PAY_OPERATOR_CMCC;
            case "46001":
            case "46006":
            case "46009":
                return PayDef.PAY_OPERATOR_UNICOM;
            case "46003":
            case "46005":
            case "46011":
                return PayDef.PAY_OPERATOR_TELECOM;
            default:
                return PayDef.PAY_OPERATOR_UNKNOW;
        }
    }
}
