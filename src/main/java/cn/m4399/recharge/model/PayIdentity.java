/*
 * Pairs an identity value with a title and a message pattern, both resolved from string resources
 * when the object is built.
 */
package cn.m4399.recharge.model;

import cn.m4399.recharge.util.ResUtils;
import cn.m4399.recharge.util.StringUtils;

/**
 * @文件描述: <p>身份证描述类</p>
 * 
 */
public class PayIdentity {
    private String title;
    private String messagePattern;
    private String value;

    public PayIdentity(String titleRes, String messageRes, String value) {
        title = ResUtils.getString(titleRes);
        this.value = value;
        messagePattern = ResUtils.getString(messageRes);
    }

    public String getDisplayText() {
        // messagePattern must take the value as its single format argument.
        return String.format(messagePattern, value);
    }

    public boolean isValid() {
        // Validity depends only on the value being non-empty, not on its format.
        return !StringUtils.isEmpty(value);
    }

    public String toString() {
        return "PayIdentity: ["
                + title + ", "
                + value + ", "
                + messagePattern + "]";
    }
}
