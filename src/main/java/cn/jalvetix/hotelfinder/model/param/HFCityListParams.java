/*
 * Builds the city list request, tagged with the caller's uid.
 */
package cn.jalvetix.hotelfinder.model.param;

public class HFCityListParams extends HFHttpParam {
    public HFCityListParams(String uid) {
        super();
        mParams.put(KEY_TYPE, "city_list");
        mParams.put(KEY_UID, uid);
    }
}
