/*
 * Copies the app-wide session held by HotelFinderApplication into a Bundle and back. That session
 * covers the login user, the located and selected cities, several coordinate sets, check-in and
 * check-out dates, the selected hotel, room and promotion, and the Filter. saveGlobalState and
 * restoreGlobalState must use the same string keys for each value. On restore, a value is set only
 * when the stored one is present (non-null, or non-empty for strings), so the application keeps
 * its current value otherwise. GeoPoint values travel as pairs of E6 integers and are rebuilt on
 * restore.
 */
package cn.jalvetix.common.util;

import android.os.Bundle;

import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.model.item.HotelItem;
import cn.jalvetix.hotelfinder.model.item.HotelRoomItem;
import cn.jalvetix.hotelfinder.model.item.LocationItem;
import cn.jalvetix.hotelfinder.model.item.PromotionItem;
import cn.jalvetix.hotelfinder.model.item.UserItem;

import com.amap.mapapi.core.GeoPoint;

import java.util.Calendar;

public class HFUtils {

    /**
     * Does nothing if either argument is null; otherwise each value is written under a fixed key
     * that restoreGlobalState reads back.
     */
    public static void saveGlobalState(HotelFinderApplication application, Bundle outState) {
        if(application == null || outState == null){
            return;
        }
        outState.putString("extra_user_id", application.getUid());
        outState.putSerializable("extra_login_user", application.getLoginUser());
        outState.putBoolean("extra_is_login", application.isLogin());

        outState.putString("extra_location_city_name",
                application.getLocationCityName());
        
        // Each GeoPoint is stored as its two E6 integer coordinates; a null point writes no keys,
        // which restore then reads as 0 and skips.
        GeoPoint geoPoint = application.getLocationGeoPoint();
        if(geoPoint != null){
            outState.putInt("extra_location_point_lat", geoPoint.getLatitudeE6());
            outState.putInt("extra_location_point_lon", geoPoint.getLongitudeE6());
        }    
        
        geoPoint = application.getmSelectedCurrentPoint();
        if(geoPoint != null){
            outState.putInt("extra_current_point_lat", geoPoint.getLatitudeE6());
            outState.putInt("extra_current_point_lon", geoPoint.getLongitudeE6());
        }    
        
        geoPoint = application.getmSelectedDestPoint();
        if(geoPoint != null){
            outState.putInt("extra_dest_point_lat", geoPoint.getLatitudeE6());
            outState.putInt("extra_dest_point_lon", geoPoint.getLongitudeE6());
        }    
        
        
        // Text coordinates are stored as strings, separate from the E6 integer pairs above, and
        // are restored independently.
        outState.putString("extra_location_lat", application.getLocationLat());
        outState.putString("extra_location_lon", application.getLocationLon());
        outState.putSerializable("extra_location_city", application.getLocationCity());
        outState.putSerializable("extra_check_in", application.getCheckIn());
        outState.putSerializable("extra_check_out", application.getCheckOut());
        outState.putSerializable("extra_select_city", application.getmSelectedCity());
        outState.putString("extra_current_lat", application.getCurrentLat());
        outState.putString("extra_current_lon", application.getCurrentLon());
        outState.putSerializable("extra_login_user", application.getLoginUser());
        outState.putSerializable("extra_select_hotel_item", application.getSelectedHotelItem());
        outState.putSerializable("extra_select_room_item", application.getSelectedHotelRoomItem());
        outState.putBoolean("extra_is_login", application.isLogin());
        outState.putSerializable("extra_filter", application.getFilter());
        outState.putSerializable("extra_promotion_item", application.getSelectedPromotionDetail());
    }
    
    /**
     * Does nothing if either argument is null; values absent from the Bundle leave the
     * application's current state untouched.
     */
    public static void restoreGlobalState(HotelFinderApplication application, Bundle savedInstanceState) {
        if(application == null || savedInstanceState == null){
            return;
        }
        
        String uid = savedInstanceState.getString("extra_user_id");
        if(!StringUtils.isTextEmpty(uid)){
            application.setUid(uid); 
        }
        // The login flag follows whether a stored user exists, not the saved extra_is_login value:
        // no user means logged out, even if a uid was restored.
        UserItem userItem = (UserItem) savedInstanceState
                .getSerializable("extra_login_user");
        if (userItem != null) {
            application.setLoginUser(userItem);
            application.setLogin(true);
        } else {
            application.setLogin(false);
        }

        String locationCityName = savedInstanceState
                .getString("extra_location_city_name");
        
        if (!StringUtils.isTextEmpty(locationCityName)) {
            application.setLocationCityName(locationCityName);
        }
        
        // getInt returns 0 for a missing key, so a point with either coordinate exactly 0 is
        // treated as absent and skipped. Example: lat 31500000 with lon 0 restores nothing.
        int lat = 0;
        int lon = 0;
        lat = savedInstanceState.getInt("extra_location_point_lat", 0);
        lon = savedInstanceState.getInt("extra_location_point_lon", 0);
        if(lat != 0  && lon != 0 ){
            GeoPoint locationGeoPoint = new GeoPoint(lat, lon);
            application.setLocationGeoPoint(locationGeoPoint);
        }
        lat = savedInstanceState.getInt("extra_current_point_lat", 0);
        lon = savedInstanceState.getInt("extra_current_point_lon", 0);
        if(lat != 0  && lon != 0 ){
            GeoPoint geoPoint = new GeoPoint(lat, lon);
            application.setmSelectedCurrentPoint(geoPoint);
        }
        
        lat = savedInstanceState.getInt("extra_dest_point_lat", 0);
        lon = savedInstanceState.getInt("extra_dest_point_lon", 0);
        if(lat != 0  && lon != 0 ){
            GeoPoint geoPoint = new GeoPoint(lat, lon);
            application.setmSelectedDestPoint(geoPoint);
        }
        
        // Empty text is skipped rather than written over the application's value, so a blank saved
        // coordinate keeps whatever was already set.
        String locationLat = savedInstanceState
                .getString("extra_location_lat");
        if (!StringUtils.isTextEmpty(locationLat)) {
            application.setLocationLat(locationLat);
        }
        
        String locationLon = savedInstanceState
                .getString("extra_location_lon");
        if (!StringUtils.isTextEmpty(locationLon)) {
            application.setLocationLon(locationLon);
        }

        LocationItem locationCity = (LocationItem) savedInstanceState
                .getSerializable("extra_location_city");
        if (locationCity != null) {
            application.setLocationCity(locationCity);
        }

        // Each cast assumes the key holds the type saveGlobalState stored under it; a null result
        // leaves the current value.
        Calendar checkIn = (Calendar) savedInstanceState
                .getSerializable("extra_check_in");
        if (checkIn != null) {
            application.setCheckIn(checkIn);
        }

        Calendar checkOut = (Calendar) savedInstanceState
                .getSerializable("extra_check_out");
        if (checkOut != null) {
            application.setCheckOut(checkOut);
        }

        LocationItem selectCity = (LocationItem) savedInstanceState
                .getSerializable("extra_select_city");
        if (selectCity != null) {
            application.setmSelectedCity(selectCity);
        }

        String currentLat = savedInstanceState
                .getString("extra_current_lat");
        if (!StringUtils.isTextEmpty(currentLat)) {
            application.setCurrentLat(currentLat);
        }
        String currentLon = savedInstanceState.getString("extra_current_lon");
        if (!StringUtils.isTextEmpty(currentLon)) {
            application.setCurrentLon(currentLon);
        }

        // The selected hotel and room are restored separately, so one can come back without the
        // other.
        HotelItem selectHotelItem = (HotelItem) savedInstanceState
                .getSerializable("extra_select_hotel_item");
        if (selectHotelItem != null) {
            application.setSelectedHotelItem(selectHotelItem);
        }

        HotelRoomItem selectHotelRoomItem = (HotelRoomItem) savedInstanceState
                .getSerializable("extra_select_room_item");
        if (selectHotelRoomItem != null) {
            application.setSelectedHotelRoomItem(selectHotelRoomItem);
        }

        // The Filter comes back with the flags and lists it had when saved, since it is
        // Serializable.
        Filter filter = (Filter) savedInstanceState.getSerializable("extra_filter");
        if(filter != null){
            application.setFilter(filter);
        }
        
        PromotionItem promotionItem = (PromotionItem) savedInstanceState.getSerializable("extra_promotion_item");
        if(promotionItem != null){
            application.setSelectedPromotionDetail(promotionItem);
        }
    }
}
