/*
 * Holds the user's hotel search conditions (a price range, brand substrings, star-rate groups and
 * a name keyword) and tests HotelItem objects against them. Each condition has its own on flag.
 * The set and add methods turn a flag on and fill its data, and the close methods turn it off and
 * restore the defaults. isMatch accepts every item when no flag is on; otherwise an item must pass
 * each enabled check. The class is Serializable, so the whole filter can be put into a Bundle and
 * read back.
 */
package cn.jalvetix.common.util;

import cn.jalvetix.hotelfinder.model.item.HotelItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Filter implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TAG = Filter.class.getSimpleName();

    /**
     * One on flag per condition; isUse and getConditionCount read only these flags, never the data
     * they guard.
     */
    private boolean mIsUsePrice;
    private boolean mIsUseBrand;
    private boolean mIsUseKeyWord;
    private boolean mIsUseRate;

    /**
     * Star numbers derived from mRates by updateRateToRateNumber, which isInRateFilter looks the
     * item's star up in; setRates, addRate, removeRate and closeRateFilter keep it in step with
     * mRates.
     */
    private final ArrayList<Integer> mRateList = new ArrayList<Integer>();
    private final ArrayList<String> mBrandList = new ArrayList<String>();
    private final ArrayList<RateType> mRates = new ArrayList<RateType>();

    /**
     * The default range is 0..3000, and any maximum above 2900 counts as open (see isMaxPrice), so
     * the defaults set no upper bound.
     */
    private int mMinPrice = 0;
    private int mMaxPrice = 3000;

    private String mKeyName;

    public static enum RateType {
        ECONOMY, THREE, FOUR, FIVE
    }

    public boolean isUse() {
        return mIsUseBrand || mIsUsePrice || mIsUseRate || mIsUseKeyWord;
    }

    /**
     * Sets both bounds and turns the price filter on even when they equal the defaults, unlike
     * setMinPrice and setMaxPrice.
     */
    public void setPriceRange(int minPrice, int maxPrice) {
        mMinPrice = minPrice;
        mMaxPrice = maxPrice;
        mIsUsePrice = true;
    }

    public void closePriceFilter() {
        mIsUsePrice = false;
        mMinPrice = 0;
        mMaxPrice = 3000;
    }

    public void closeRateFilter() {
        mIsUseRate = false;
        mRateList.clear();
        mRates.clear();
    }

    public void closeBrandFilter() {
        mIsUseBrand = false;
        mBrandList.clear();
    }

    public void closeKeywordFilter() {
        mIsUseKeyWord = false;
        mKeyName = null;
    }

    public int getMinPrice() {
        return mMinPrice;
    }

    public int getMaxPrice() {
        return mMaxPrice;
    }

    public String getKeyword() {
        return mKeyName;
    }
    /**
     * Text that StringUtils.isTextEmpty rejects turns the keyword filter off instead of being
     * stored; any other text replaces the earlier keyword.
     */
    public void setKeyWord(String  keyWord) {
        if (StringUtils.isTextEmpty(keyWord)) {
            mIsUseKeyWord = false;
            mKeyName = null;
        } else {
            mIsUseKeyWord = true;
            mKeyName = keyWord;
        }
    }

    /**
     * Replaces the whole rate selection: the old lists are cleared before being rebuilt. Example:
     * [ECONOMY, FIVE] gives mRates [ECONOMY, FIVE] and mRateList [0, 1, 2, 5].
     */
    public void setRates(List<RateType> rates) {
        if (rates == null || rates.isEmpty()) {
            mIsUseRate = false;
            mRateList.clear();
            mRates.clear();
        } else {
            closeRateFilter();
            mIsUseRate = true;
            mRates.addAll(rates);
            for (RateType rate : rates) {
                mRateList.addAll(updateRateToRateNumber(rate));
            }
        }
    }

    public void setBrandList(List<String> brandList) {
        if (brandList == null || brandList.isEmpty()) {
            closeBrandFilter();
        } else {
            closeBrandFilter();
            mIsUseBrand = true;
            mBrandList.addAll(brandList);
        } 
    }

    /**
     * Maps a rate group to the star numbers it covers: ECONOMY spans 0, 1 and 2, and each other
     * group covers one number.
     */
    private List<Integer> updateRateToRateNumber(RateType rate) {
        if (rate == RateType.ECONOMY) {
            return Arrays.asList(0, 1, 2);
        } else if (rate == RateType.THREE) {
            return Arrays.asList(3);
        } else if (rate == RateType.FOUR) {
            return Arrays.asList(4);
        } else if (rate == RateType.FIVE) {
            return Arrays.asList(5);
        }
        return null;
    }

    public int getConditionCount() {
        int count = 0;
        if (mIsUseBrand) {
            count++;
        }
        if (mIsUseKeyWord) {
            count++;
        }
        if (mIsUsePrice) {
            count++;
        }
        if (mIsUseRate) {
            count++;
        }
        return count;
    }

    /**
     * Checks the enabled conditions in the order brand, rate, price, keyword; the else-if chain
     * stops at the first that fails and the result is then false. With no condition on, every item
     * matches, null included.
     */
    public boolean isMatch(HotelItem hotelItem) {
        if (!isUse()) {
            return true;
        }
        boolean isMatched = true;
        if (mIsUseBrand && !isOfBrand(hotelItem)) {
            isMatched = false;
        } else if (mIsUseRate && !isInRateFilter(hotelItem)) {
            isMatched = false;
        } else if (mIsUsePrice && !isInPriceFilter(hotelItem)) {
            isMatched = false;
        } else if (mIsUseKeyWord && !isMatchKeyword(hotelItem)) {
            isMatched = false;
        }
        return isMatched;
    }

    /**
     * True when the name contains any selected brand as a case-sensitive substring; a null item or
     * an empty name never matches.
     */
    private boolean isOfBrand(HotelItem hotelItem) {
        if (hotelItem == null) {
            return false;
        }
        String name = hotelItem.getName();
        if (StringUtils.isTextEmpty(name)) {
            return false;
        }
        boolean isContain = false;
        for (String brand : mBrandList) {
            if (name.contains(brand)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    /**
     * An empty or unparseable star text leaves rateNumber at 0.0, which falls in the ECONOMY
     * group. The int cast truncates, so "3.5" becomes 3 and matches THREE.
     */
    private boolean isInRateFilter(HotelItem hotelItem) {
        if (hotelItem == null) {
            return false;
        }
        String rate = hotelItem.getStar();
        double rateNumber = 0.0;
        if (StringUtils.isTextEmpty(rate)) {
            rateNumber = 0.0;
        } else {
            try {
                rateNumber = Double.parseDouble(rate);
            } catch (Exception e) {
            }
        }

        if (rateNumber < 0) {
            return false;
        }
        int rateInteger = (int) Math.abs(rateNumber);
        return mRateList.contains(rateInteger);

    }

    /**
     * Missing or unparseable prices stay at -1 and are rejected. Both bounds are exclusive: with
     * 0..2000, a price of 0 or 2000 fails and 1999.5 passes. An open maximum (isMaxPrice) sets no
     * upper bound.
     */
    private boolean isInPriceFilter(HotelItem hotelItem) {
        if (hotelItem == null) {
            return false;
        }
        String price = hotelItem.getPrice();
        LogUtils.w(TAG, "isInPriceFilter() -- price text is " + price);
        if (StringUtils.isTextEmpty(price)) {
            return false;
        }
        price = StringUtils.getTrimedText(price);
        double priceNumber = -1.0;
        try {
            priceNumber = Double.parseDouble(price);
        } catch (Exception e) {
        }
        if (priceNumber < 0.0) {
            return false;
        }
        LogUtils.w(TAG, "isInPriceFilter() -- price number is " + priceNumber);
        
        boolean result = priceNumber > mMinPrice && (isMaxPrice() || priceNumber < mMaxPrice);
        
        LogUtils.w(TAG, "isInPriceFilter() -- mMinPrice is " + mMinPrice);
        LogUtils.w(TAG, "isInPriceFilter() -- mMaxPrice is " + mMaxPrice);
        LogUtils.w(TAG, "isInPriceFilter() -- result is " + result);
        
        return priceNumber > mMinPrice && (isMaxPrice() || priceNumber < mMaxPrice);
    }

    /**
     * Case-sensitive substring test of the keyword against the hotel name; a null item or an empty
     * name fails.
     */
    private boolean isMatchKeyword(HotelItem hotelItem) {
        if (hotelItem == null) {
            return false;
        }
        String name = hotelItem.getName();
        if (StringUtils.isTextEmpty(name)) {
            return false;
        }
        return name.contains(mKeyName);
    }

    public boolean isUseRateFilter() {
        return mIsUseRate;
    }

    public boolean isUseBrandFilter() {
        return mIsUseBrand;
    }

    public boolean isUseKeywordFilter() {
        return mIsUseKeyWord;
    }

    public boolean isUsePriceFilter() {
        return mIsUsePrice;
    }

    /**
     * Turns the brand filter on and appends without a duplicate check, so a brand added twice
     * takes two removeBrand calls before the filter closes.
     */
    public void addBrand(String brand) {
        if (isUseBrandFilter() == false) {
            mIsUseBrand = true;
        }
        mBrandList.add(brand);
    }

    public void removeBrand(String brand) {
        mBrandList.remove(brand);
        if (mBrandList.isEmpty()) {
            closeBrandFilter();
        }
    }

    /**
     * Appends the group and its star numbers; for example, ECONOMY adds 0, 1 and 2 to mRateList.
     */
    public void addRate(RateType rate) {
        if (mIsUseRate == false) {
            mIsUseRate = true;
        }
        mRates.add(rate);
        mRateList.addAll(updateRateToRateNumber(rate));
    }

    /**
     * removeAll drops every occurrence of the group's numbers from mRateList, while mRates loses
     * one entry; the filter closes once mRates is empty.
     */
    public void removeRate(RateType rate) {
        mRates.remove(rate);
        mRateList.removeAll(updateRateToRateNumber(rate));
        if (mRates.isEmpty()) {
            closeRateFilter();
        }
    }

    /**
     * Read-only views over the live lists, so they reflect later changes to the filter.
     */
    public List<RateType> getRates() {
        return Collections.unmodifiableList(mRates);
    }

    public List<String> getBrandList() {
        return Collections.unmodifiableList(mBrandList);
    }

    /**
     * 重置所有筛选条件
     */
    public void reset() {
        // Afterwards isUse is false and getConditionCount returns 0.
        closeBrandFilter();
        closeKeywordFilter();
        closePriceFilter();
        closeRateFilter();
    }
    
    /**
     * A maximum above 2900 means no upper bound; the default 3000 qualifies, so isInPriceFilter
     * then checks only the minimum.
     */
    public boolean isMaxPrice(){
        return mMaxPrice > 2900;
    }
    
    /**
     * A maximum above 2900 with a minimum of 0 closes the filter and restores 0..3000. Example:
     * with min 0, setMaxPrice(3000) turns price filtering off; with min 500, it stays on with no
     * upper bound.
     */
    public void setMaxPrice(int maxPrice) {
        LogUtils.d(TAG, "setMaxPrice() -- mMinPrice is " + mMinPrice);
        LogUtils.d(TAG, "setMaxPrice() -- maxPrice is " + maxPrice);
        if(maxPrice > 2900 && mMinPrice == 0){
            LogUtils.d(TAG, "setMaxPrice() -- closePriceFilter");
            closePriceFilter();
        } else {
            LogUtils.d(TAG, "setMaxPrice()-- start to use price filter");
            mIsUsePrice = true;
            mMaxPrice = maxPrice;
        }  
    }
    
    /**
     * Works like setMaxPrice: a minimum of 0 with an open maximum closes the filter. Example: with
     * max 3000, setMinPrice(200) keeps only prices above 200.
     */
    public void setMinPrice(int minPrice) {
        if(isMaxPrice() && minPrice == 0){
            closePriceFilter();
        } else {
            mIsUsePrice = true;
            mMinPrice = minPrice;
        }  
    }
}
