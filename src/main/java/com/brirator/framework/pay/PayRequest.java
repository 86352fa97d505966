/*
 * Wraps the parameter map from native code in a BaseMapParam and gives typed accessors for the
 * purchase fields. The id is read once at construction so the result can be matched to the
 * request. Every read and write locks the wrapped map, so calls from different threads do not
 * interleave.
 */
package com.brirator.framework.pay;

import com.brirator.framework.base.BaseMapParam;

import java.util.HashMap;

public class PayRequest {
    BaseMapParam mParams;
    int mId;

    /**
     * Package-private, so requests are built through PayFactory; an id absent from the map falls
     * back to 0.
     */
    PayRequest(HashMap<String, Object> params) {
        mParams = new BaseMapParam(params);
        mId = getValueInt("id", 0);
    }

    public int getId() {
        return mId;
    }

    public void setValue(String key, String value) {
        // A null key is ignored without error.
        if (key != null) {
            synchronized (mParams){
                mParams.putObject(key, value);
            }
        }
    }

    /**
     * A missing key reads as an empty string, per the default passed here.
     */
    public String getValue(String key) {
        synchronized (mParams){
            return mParams.getString(key, "");
        }
    }

    public int getValueInt(String key, int defaultValue) {
        synchronized (mParams){
            return mParams.getInt(key, defaultValue);
        }
    }

    public String getProductId() {
        return getValue("productId");
    }

    public void setProductId(String productId) {
        setValue("productId", productId);
    }

    public String getProductName() {
        return getValue("productName");
    }

    public void setProductName(String productName) {
        setValue("productName", productName);
    }

    public String getProductDesc() {
        return getValue("productDesc");
    }

    public void setProductDesc(String productDesc) {
        setValue("productDesc", productDesc);
    }

    public String getPrice() {
        return getValue("price");
    }

    public void setPrice(String price) {
        setValue("price", price) ;
    }

    // price string, whole or with two decimals, converted to cents
    public int getPriceInt() {
        // Any parse failure, such as an empty or non-numeric price, is caught and yields 0.
        try {
            String str = getPrice();
            int pos = str.indexOf(".");
            // A whole number is scaled directly: "12" becomes 1200.
            if (pos < 0) {
                return Integer.parseInt(str) * 100;
            }
            // Appending "00" ensures two digits after the dot: "12.5" becomes "12.500" and gives
            // 12*100 + 5*10 + 0 = 1250, while "12.345" gives 1234, dropping further digits.
            if (pos > 0) {
                str = str + "00";
                return Integer.parseInt(str.substring(0, pos))*100 + Integer.parseInt(str.substring(pos+1, pos+2))*10 + Integer.parseInt(str.substring(pos+2, pos+3));
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        // Also reached when the price starts with a dot, so ".5" yields 0.
        return 0;
    }

    /**
     * Defaults to one item when the map has no count.
     */
    public int getCount() {
        return getValueInt("count", 1);
    }

    public void setCount(int count) {
        setValue("count", String.valueOf(count));
    }

    public String getUserCallbackUrl() {
        return getValue("userCallbackUrl");
    }

    public void setUserCallbackUrl(String userCallbackUrl) {
        setValue("userCallbackUrl", userCallbackUrl);
    }

    public String getUserData() {
        return getValue("userData");
    }

    public void setUserData(String userData) {
        setValue("userData", userData);
    }
}
