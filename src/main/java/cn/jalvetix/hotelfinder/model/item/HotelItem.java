/*
 * Hotel record that builds on HFPoiItem's coordinates and distances. It adds star rating, image,
 * recommendation, price, availability and a flag for whether details came from the server. The
 * price getter drops any fractional part. isHaveValidGeoPoint gives callers a check that matches
 * the rule of the distance methods, where a zero coordinate counts as missing.
 */
package cn.jalvetix.hotelfinder.model.item;

import cn.jalvetix.common.util.StringUtils;

public class HotelItem extends HFPoiItem {
	private String recommend;
    private String img;
    private String star;
    private String lastMinute;
    /**
     * Defaults to false until setIsGetDetailFromServer is called.
     */
    private boolean mIsGetDetailFromServer;
    
    private String roomAvai;
    
    private String price;

    public String getStar() {
        return star;
    }
    
    public double getStarAsDouble(){
    	double result = 0;
    	if(star != null){
    		// Only null maps to 0; an empty or non-numeric star string makes Double.valueOf throw
    		// NumberFormatException.
    		result = Double.valueOf(star);
    	}
    	return result;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
    
    public String getLastMinute() {
        return lastMinute;
    }

    public void setLastMinute(String lastMinute) {
        this.lastMinute = lastMinute;
    }

    public String getPrice() {
        // Cuts at the first dot with no rounding, so "399.90" returns "399"; null or text without
        // a dot is returned as is.
        if (price != null && price.indexOf(".") != -1) {

            return price.substring(0, price.indexOf("."));

        } else {

            return price;
        }
    }

    public void setPrice(String price) {
        this.price = price;
    }


    public String getRoomAvai() {
        return roomAvai;
    }

    public void setRoomAvai(String roomAvai) {
        this.roomAvai = roomAvai;
    }

    public boolean isGetDetailFromServer() {
        return mIsGetDetailFromServer;
    }

    public void setIsGetDetailFromServer(boolean getDetailFromServer) {
        mIsGetDetailFromServer = getDetailFromServer;
    }
    
    /**
     * 是否拥有有效地理位置坐标(坐标参数都不为空字符串且不为0)
     * @return
     */
    public boolean isHaveValidGeoPoint(){
    	// Null or empty text, unparsable text, or a zero on either axis each make the result
    	// false.
    	boolean result = true;
    	String lat = latitude;
    	if(StringUtils.isTextEmpty(lat)){
    		return false;
    	}
    	String lon = longitude;
    	if(StringUtils.isTextEmpty(lon)){
    		return false;
    	}
    	
    	try{
    		double l_lat = Double.parseDouble(lat);
        	double l_lon = Double.parseDouble(lon);
        	// A zero on either axis counts as no position, the same rule the
        	// getDistance2DestAsDouble overloads apply.
        	if(l_lat == 0 || l_lon == 0){
        		result = false;
        	}
    	}catch(Exception e){
    		result = false;
    	}
    	return result;
    }
    
}
