/*
 * Base class for points of interest that keep latitude and longitude as decimal strings and turn
 * them into distances to a destination. The distance methods parse those strings, call one of the
 * two distanceBetween helpers and cache the result. The string variants cache kilometres cut to
 * two places in distanceStr; the double variants cache the raw value in distanceDouble. A missing
 * or unparsable coordinate yields Double.MAX_VALUE, so such items land last when sorted by
 * distance. City id and name are carried along as plain fields.
 */
package cn.jalvetix.hotelfinder.model.item;

import android.location.Location;

import cn.jalvetix.common.util.StringUtils;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapController;

import java.math.BigDecimal;

public abstract class HFPoiItem extends Item {
	private static final long serialVersionUID = 1L;
	/**
	 * Package-private, so subclasses in this package, such as HotelItem, read the raw coordinate
	 * strings directly.
	 */
	String latitude;
    String longitude;
    String address;
    String type;
    /**
     * Written by getDistance2Dest and setDistance; it holds the formatted kilometre string, not
     * metres.
     */
    String distanceStr;
    /**
     * Written by the getDistance2DestAsDouble overloads; stays 0 until one of them runs.
     */
    double distanceDouble;

    protected String mCityId;
    protected String mCityName;

    public void setCityId(String id) {
        mCityId = id;
    }

    public String getCityId() {
        return mCityId;
    }

    public void setCityName(String name) {
        mCityName = name;
    }

    public String getCityName() {
        return mCityName;
    }
    
    public double getDistanceDouble() {
        return distanceDouble;
    }

    public void setDistanceDouble(double distance) {
        distanceDouble = distance;
    }

    public String getDistance() {
        return distanceStr;
    }

    public void setDistance(String distance) {
        distanceStr = distance;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
    

    /**
     * 取得离目的地的距离, 单位km, 保留两位小数, 直接截断
     * @param dest 目的地坐标
     * @return 距离(千米)
     */
    public String getDistance2Dest(GeoPoint dest) {
        // Stays Double.MAX_VALUE if this item's coordinates are null or unparsable; the int cast
        // clamps it, giving "2147483.64", so the item sorts as farthest.
        double distance = Double.MAX_VALUE;
        // GeoPoint stores microdegrees, so dividing by 1E6 restores degrees, e.g. 39904200 becomes
        // 39.9042.
        double lat = (double) dest.getLatitudeE6() / 1E6;
        double lon = (double) dest.getLongitudeE6() / 1E6;
        try{
        	distance = distanceBetween(lat, lon, Double.parseDouble(latitude.trim()), Double.parseDouble(longitude.trim()));
        }catch(Exception e){
        	e.printStackTrace();
        }
        // Cuts metres down to a multiple of 10, then converts to km: 1234.7 m casts to 1234, /10
        // gives 123, *10 gives 1230, /1000.0 gives 1.23. The cast binds to distance alone, so the
        // arithmetic stays integer until the division by 1000.0.
        String distanceStr = String.valueOf((int) distance / 10 *10/1000.0);
        setDistance(distanceStr);
        return distanceStr;
    }
    
    /**
     * Unlike getDistance2Dest, this treats a zero latitude or longitude as missing and keeps the
     * result as a double. It measures through the GeoPoint overload of distanceBetween, so the map
     * library does the calculation.
     */
    public double getDistance2DestAsDouble(GeoPoint dest) {
    	double distance = 0;
        double lat = (double) dest.getLatitudeE6() / 1E6;
        double lon = (double) dest.getLongitudeE6() / 1E6;
        try{
        	double selfLat = Double.parseDouble( StringUtils.getTrimedText(latitude));
        	double selfLon = Double.parseDouble( StringUtils.getTrimedText(longitude));
        	// This early return skips setDistanceDouble, so an item with a zero coordinate keeps
        	// its earlier cached distanceDouble.
        	if(selfLat == 0 || selfLon == 0){
        		return Double.MAX_VALUE;
        	}
        	// The cast truncates below a microdegree, e.g. 31.23456789 becomes 31234567.
        	int latInt = (int) (selfLat*1E6);
        	int lonInt = (int) (selfLon*1E6);
        	GeoPoint self = new GeoPoint(latInt, lonInt);
        	distance = distanceBetween(dest, self);
        }catch(Exception e){
        	// A parse failure is cached as Double.MAX_VALUE too, so the cache matches what is
        	// returned.
        	e.printStackTrace();
        	distance = Double.MAX_VALUE;
        }
    	setDistanceDouble(distance);
        return distance;
    }
    
    /**
     * Same truncated-kilometre formatting as the GeoPoint overload, but the destination arrives in
     * degrees and no microdegree conversion happens.
     */
    public String getDistance2Dest(double lat, double lon){
    	double distance = Double.MAX_VALUE;
    	try{
        	distance = distanceBetween(lat, lon, Double.parseDouble(latitude.trim()), Double.parseDouble(longitude.trim()));
        }catch(Exception e){
        	e.printStackTrace();
        }
    	String distanceStr = String.valueOf((int) distance / 10 *10/1000.0);
    	setDistance(distanceStr);
    	return distanceStr;
    }
    
    /**
     * Measures with Location.distanceBetween on the raw degrees, skipping the microdegree
     * truncation of the GeoPoint overload. Zero coordinates again return Double.MAX_VALUE without
     * touching the cache.
     */
    public double getDistance2DestAsDouble(double lat, double lon) {
    	double distance = 0;
        try{
        	
        	double selfLat = Double.parseDouble(StringUtils.getTrimedText(latitude));
        	double selfLon = Double.parseDouble(StringUtils.getTrimedText(longitude));
        	if(selfLat == 0 || selfLon == 0){
        		return Double.MAX_VALUE;
        	}
        	distance = distanceBetween(lat, lon, selfLat, selfLon);
        }catch(Exception e){
        	e.printStackTrace();
        	distance = Double.MAX_VALUE;
        }
        setDistanceDouble(distance);
        return distance;
    }
    
    public double distanceBetween(GeoPoint dest, GeoPoint self){
    	float f = MapController.calculateDistance(dest, self);
        // Going through String.valueOf keeps the float's shortest decimal form, so 0.1f becomes
        // 0.1 rather than 0.10000000149011612.
        BigDecimal bigDecimal = new BigDecimal(String.valueOf(f));
        return bigDecimal.doubleValue();
    }
    
    /*
     * Computes the distance between two points on the Earth's surface (in meters).
     * result： [0]为距离(米)
     */
    public double distanceBetween(double latLat1, double latLng1, double latLat2, double latLng2) {
        // Location.distanceBetween needs an array of at least one element and writes the distance
        // into index 0; a longer array would also receive bearings.
        float result[] = new float[1];
        Location.distanceBetween(latLat1, latLng1, latLat2, latLng2, result);
        return result[0];
    }
    
    /**
     * get latitude as double
     * @return
     */
    public double getLatAsDouble(){
    	// Text that StringUtils.isTextEmpty flags returns 0; any other non-numeric text lets
    	// Double.valueOf throw NumberFormatException to the caller.
    	if(StringUtils.isTextEmpty(getLatitude())){
    		return 0;
    	}else{
    		return Double.valueOf(getLatitude());
    	}
    }
    
    /**
     * get longitude as double
     * @return
     */
    public double getLonAsDouble(){
    	if(StringUtils.isTextEmpty(getLongitude())){
    		return 0;
    	}else{
    		return Double.valueOf(getLongitude());
    	}
    }
    
    /**
     * get GeoPoint
     * @return
     */
    public GeoPoint getGeoPoint(){
    	// Returns null instead of throwing when either coordinate is null or not a number, so
    	// callers must check for null.
    	GeoPoint geoPoint = null;
    	try{
    		double lon = Double.valueOf(getLongitude());
    		double lat = Double.valueOf(getLatitude());
    		// GeoPoint takes latitude first; both values are truncated to whole microdegrees.
    		geoPoint = new GeoPoint((int)(lat*1E6), (int)(lon*1E6));
    	}catch(Exception e){
    		
    	}
    	return geoPoint;
    }

}
