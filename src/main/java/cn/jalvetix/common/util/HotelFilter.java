/*
 * Holds hotel search ranges for price, distance and rating, plus a name keyword, brand substrings
 * and a chosen hot location, and tests HotelItem objects against them in matchConditionShopItem.
 * Each range default means unbounded, and count() reports how many condition groups differ from
 * their defaults. setHotLocation turns the location's text coordinates into the destination
 * GeoPoint that the distance checks use. Custom writeObject and readObject carry that transient
 * point through Java serialization.
 */
package cn.jalvetix.common.util;

import android.util.Log;

import cn.jalvetix.hotelfinder.model.item.HotelItem;
import cn.jalvetix.hotelfinder.model.item.LocationItem;

import com.amap.mapapi.core.GeoPoint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

class HotelFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String TAG = HotelFilter.class.getSimpleName();
    
    public int getmMaxRating() {
        return mMaxRating;
    }

    public void setmMaxRating(int mMaxRating) {
        this.mMaxRating = mMaxRating;
    }

    public int getmMinRating() {
        return mMinRating;
    }

    public void setmMinRating(int mMinRating) {
        this.mMinRating = mMinRating;
    }

    public String getmKeywordString() {
        return mKeywordString;
    }

    public void setmKeywordString(String mKeywordString) {
        this.mKeywordString = mKeywordString;
    }

    /**
     * Defaults are 0..3000 for price, 0..60 for distance and 0..6 for rating. A maximum at or
     * above 3000, 50 and 5 respectively sets no upper bound in matchConditionShopItem.
     */
    protected boolean mIsUse;
    protected String mKeywordString = "";
    protected int mMaxPrice = 3000;
    protected int mMaxDistance = 60;
    protected int mMaxRating = 6;
    protected int mMinDistance = 0;
    protected int mMinPrice = 0;
    protected int mMinRating = 0;
    protected ArrayList<String> mBrands = new ArrayList<String>();
    protected LocationItem mHotLocation = null;
    /**
     * Destination for the distance checks; while it is null, both distance conditions pass.
     */
    protected transient GeoPoint mDestPoint;

    public int getmMaxPrice() {
        return mMaxPrice;
    }

    public void setmMaxPrice(int mMaxPrice) {
        this.mMaxPrice = mMaxPrice;
    }

    public int getmMinPrice() {
        return mMinPrice;
    }

    public void setmMinPrice(int mMinPrice) {
        this.mMinPrice = mMinPrice;
    }

    public int getmMaxDistance() {
        return mMaxDistance;
    }

    public void setmMaxDistance(int mMaxDistance) {
        this.mMaxDistance = mMaxDistance;
    }

    public int getmMinDistance() {
        return mMinDistance;
    }

    /**
     * Counts condition groups that differ from the exact defaults, giving 0 to 6. For example, a
     * maximum distance of 55 counts here even though isMaxDistance treats it as unbounded.
     */
    public int count() {
        int count = 0;
        if (mMinPrice != 0 || mMaxPrice != 3000) {
            count++;
        }
        
        if(!StringUtils.isTextEmpty(mKeywordString)) {
            count++;
        }
        if(mMinRating != 0 || mMaxRating != 6) {
            count++;
        }
        if(mMinDistance != 0 || mMaxDistance != 60) {
            count++;
        }
        if(mBrands.size() > 0) {
            count++;
        }
        if(mHotLocation != null) {
            count++;
        }
        
        return count;
    }

    public void setmMinDistance(int mMinDistance) {
        this.mMinDistance = mMinDistance;
    }

    public ArrayList<String> getmBrands() {
        return mBrands;
    }

    public void setmBrands(ArrayList<String> mBrands) {
        this.mBrands = mBrands;
    }

    public LocationItem getHotLocation() {
        return mHotLocation;
    }

    /**
     * Stores the location before parsing, so it is kept even when its coordinates fail to parse.
     * Degrees are scaled to E6 integers: a latitude of "31.5" becomes 31500000.
     */
    public void setHotLocation(LocationItem mHotLocation) {
        LogUtils.d(TAG, "setHotLocation() -- start");
        LogUtils.d(TAG, "setHotLocation() -- mHotLocation is " + mHotLocation);
        this.mHotLocation = mHotLocation;
        String lat = mHotLocation.getLat();
        String lon = mHotLocation.getLon();
        double latitude = Double.MIN_VALUE;
        double longititude =  Double.MIN_VALUE;
        // If either parse throws, both values are reset to Double.MIN_VALUE, so the check below
        // needs to test only the latitude.
        try {
            latitude = Double.parseDouble(lat);
            longititude = Double.parseDouble(lon);
        } catch (Exception e) {
            e.printStackTrace();
            latitude = Double.MIN_VALUE;
            longititude = Double.MIN_VALUE;
        }
        // Coordinates could not be parsed; keep the previous destination point
        if(latitude == Double.MIN_VALUE){
            return;
        }
        latitude *= 1E6;
        longititude *= 1E6;
        LogUtils.d(TAG, "setHotLocation() -- is not google map");
        mDestPoint = new GeoPoint((int)latitude, (int)longititude);
        
        LogUtils.d(TAG, "setHotLocation() -- mDestPoint is " + mDestPoint);
    }
    

    public GeoPoint getmDestPoint() {
        return mDestPoint;
    }

    public void setmDestPoint(GeoPoint mDestPoint) {
        this.mDestPoint = mDestPoint;
    }

    // GeoPoint is not serializable, so the transient point is stored as two E6 ints
    private void writeObject(ObjectOutputStream out) throws IOException{
        // The two ints follow the default fields, so readObject must read them in the same order
        // after defaultReadObject. Integer.MIN_VALUE in both marks a null point.
        out.defaultWriteObject();
        if(mDestPoint != null){
            out.writeInt(mDestPoint.getLatitudeE6());
            out.writeInt(mDestPoint.getLongitudeE6());
        } else {
            out.writeInt(Integer.MIN_VALUE);
            out.writeInt(Integer.MIN_VALUE);
        }   
    }
    
    private  void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
        in.defaultReadObject();
        
        int latitude = in.readInt();
        int longitude = in.readInt();
        // Either coordinate at the marker value restores a null point.
        if(latitude == Integer.MIN_VALUE|| longitude == Integer.MIN_VALUE){
            mDestPoint = null;
        } else {
            mDestPoint = new GeoPoint(latitude, longitude);
        }
    }
    
    /**
     * Any maximum of 50 or more removes the upper distance bound, which includes the default 60.
     */
    public boolean isMaxDistance() {
        return mMaxDistance >= 50;
    }
    
    public boolean isMaxRating() {
        return mMaxRating >= 5;
    }

    /**
     * Price or star text that does not parse as an integer counts as 0; for example, "299.5"
     * becomes price 0.
     */
    public boolean matchConditionShopItem(HotelItem shopItem) {
        Log.d(TAG, "matchConditionShopItem() -- start");
        boolean matched= false;
        int cPrice = 0;
        try{
            cPrice = Integer.parseInt(shopItem.getPrice().trim());
        }catch (Exception e){
            e.printStackTrace();
            cPrice = 0;
        }
        int cRating = 0;
        try{
            cRating = Integer.parseInt(shopItem.getStar().trim());
        }catch (Exception e){
            e.printStackTrace();
            cRating = 0;
        }
        // Every condition must hold. Bounds are inclusive, and a negative minimum disables its
        // lower bound. Distance limits are multiplied by 1000 before being compared with
        // getDistance2DestAsDouble. A non-empty keyword replaces the brand test rather than adding
        // to it.
        matched=   (mMinPrice < 0 || cPrice >= mMinPrice)  
                && (isMaxPrice() || cPrice <= mMaxPrice)
                && ( mDestPoint == null || mMinDistance < 0
                        || !(shopItem.getDistance2DestAsDouble(mDestPoint) < mMinDistance * 1000))
                && ( mDestPoint == null || isMaxDistance()
                        || !(shopItem.getDistance2DestAsDouble(mDestPoint) > mMaxDistance * 1000))
                && (mMinRating < 0 || cRating >= mMinRating) 
                && (isMaxRating() || cRating <= mMaxRating) 
                &&  (!StringUtils.isTextEmpty(mKeywordString) ? shopItem.getName().contains(mKeywordString):
                    (mBrands == null || mBrands.isEmpty() || isBrand(shopItem)))       
                ;
        return matched;
    }


    /**
     * True when the name contains any listed brand as a case-sensitive substring.
     */
    private boolean isBrand(HotelItem shopItem) {
        for (String str : mBrands){
            if(shopItem.getName().contains(str)){
                return true;
            }
        }
        return false;
    }

    /**
     * Prices at or above 3000 lift the upper price bound.
     */
    public boolean isMaxPrice() {
        return mMaxPrice>=3000;
    }

    /**
     * Restores every value count() checks, so count() returns 0 afterwards; mDestPoint is left as
     * it is.
     */
    public void reset() {
        mKeywordString = "";
        mMinPrice = 0;
        mMinDistance = 0;
        mMinRating = 0;
        mMaxDistance = 60;
        mMaxPrice  = 3000;
        mMaxRating = 6;
        mBrands = new ArrayList<String>();
        mHotLocation  = null; 
    }
}
