/*
 * Builds the city version request, tagged with the caller's uid.
 */
package cn.jalvetix.hotelfinder.model.param;

public class HFCityVersionParams extends HFHttpParam {
    public HFCityVersionParams(String uid) {
        super();
        mParams.put(KEY_TYPE, "city_version");
        mParams.put(KEY_UID, uid);
    }
}
