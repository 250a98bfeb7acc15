/*
 * Holds one payment order as fourteen string fields with getters only, so values arrive solely by
 * reflection-based JSON binding such as JsonUtils.JsonToBean. A key absent from the JSON leaves
 * its field null, and nothing here checks or converts the values.
 */
package bbin.mobile.bbvegas.dinpay;

/**
 * One payment order, filled by Gson from the script's JSON; the field names are its keys.
 */
public class OrderInfo {

    /**
     * Gson matches JSON keys to these field names, so renaming a field stops it from being filled.
     */
    private String merchant_code;
    private String notify_url;
    private String interface_version;
    private String sign_type;
    private String sign;
    private String order_no;
    private String order_time;
    /**
     * The amount stays text, so a value like "100.00" reaches the order XML with both decimals
     * kept.
     */
    private String order_amount;
    private String product_name;
    private String redo_flag;
    private String product_code;
    private String product_num;
    private String product_desc;
    private String extra_return_param;

    public String getMerchant_code() {
        return merchant_code;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String getInterface_version() {
        return interface_version;
    }

    public String getSign_type() {
        return sign_type;
    }

    public String getSign() {
        return sign;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getOrder_time() {
        return order_time;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getRedo_flag() {
        return redo_flag;
    }

    public String getProduct_code() {
        return product_code;
    }

    public String getProduct_num() {
        return product_num;
    }

    public String getProduct_desc() {
        return product_desc;
    }

    public String getExtra_return_param() {
        return extra_return_param;
    }
}
