/*
 * Builds the payment channel list request, addressed by a path appended to the base URL; the same
 * HF value is sent under both source_sub_system and sub_system.
 */
package cn.jalvetix.hotelfinder.model.param;

public class HFGetPaymentChannelParam extends HFHttpParam {
    
    public static final String VALUE_URI = "/matrix/payment/channel/list.xml";
    
    public static final String KEY_SOURCE_SUB_SYSTEM = "source_sub_system";
    
    public final static String VALUE_SOURCE_SUB_SYSTEM = "HF";
    

    public HFGetPaymentChannelParam() {
        super();
        setParam(HFHttpParam.KEY_URI, VALUE_URI);
        setParam(KEY_SOURCE_SUB_SYSTEM, VALUE_SOURCE_SUB_SYSTEM);
        setParam(KEY_SUB_SYSTEM, VALUE_SOURCE_SUB_SYSTEM);
    }
}
