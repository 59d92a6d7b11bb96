/*
 * Builds a payment creation request that is addressed by a path appended to the base URL rather
 * than by a type value. Price, order and channel are always sent. Expiry, deducted points and
 * description are sent only when they are not empty.
 */
package cn.jalvetix.hotelfinder.model.param;

import cn.jalvetix.common.util.StringUtils;

public class HFCreatePaymentParam extends HFHttpParam {

    public static final String VALUE_URI = "/matrix/payment/create.xml";

    public static final String KEY_SUB_SYSTEM = "sub_system";
    public static final String KEY_PRICE = "price";
    public static final String KEY_ORDER_ID = "order_id";
    public static final String KEY_CHANNEL_ID = "payment_channel_id";
    public static final String KEY_EXPIRE_TIME = "expire_time";
    public static final String KEY_DEDUCT_POINTS = "deduct_points";
    public static final String KEY_DESC = "desc";
    
    public final static String VALUE_SUB_SYSTEM = "HF";
    
    
    public HFCreatePaymentParam(String order_id, String channel_id, String price, String expire_time, String points, String desc) {
        super();
        // Because KEY_URI is set, getHttpUriRequest appends VALUE_URI to the base URL and leaves
        // the uri key out of the form body.
        setParam(HFHttpParam.KEY_URI, VALUE_URI);
        setParam(KEY_SUB_SYSTEM, VALUE_SUB_SYSTEM);
        setParam(KEY_PRICE, price);
        setParam(KEY_ORDER_ID, order_id);
        setParam(KEY_CHANNEL_ID, channel_id);
        if (!StringUtils.isTextEmpty(expire_time)) {
            setParam(KEY_EXPIRE_TIME, expire_time);
        }
        if (!StringUtils.isTextEmpty(points)) {
            setParam(KEY_DEDUCT_POINTS, points);
        }
        if (!StringUtils.isTextEmpty(desc)) {
            setParam(KEY_DESC, desc);
        }        
    }
}
