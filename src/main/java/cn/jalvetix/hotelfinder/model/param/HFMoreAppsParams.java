/*
 * Builds the app recommendation list request, which sends no uid.
 */
package cn.jalvetix.hotelfinder.model.param;

public class HFMoreAppsParams extends HFHttpParam {
    public HFMoreAppsParams() {
        super();     
        mParams.put(KEY_TYPE, "app_recommendation_list");
    }
}
