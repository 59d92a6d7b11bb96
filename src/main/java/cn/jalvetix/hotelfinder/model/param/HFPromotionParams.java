/*
 * Builds the promotion request, which sends only the type and the common client fields.
 */
package cn.jalvetix.hotelfinder.model.param;

public class HFPromotionParams extends HFHttpParam {
    public HFPromotionParams() {
        super();     
        mParams.put(KEY_TYPE, "promotion_request");
    }
}
