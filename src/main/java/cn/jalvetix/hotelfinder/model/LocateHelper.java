/*
 * Keeps one process-wide helper that finds the device's position with the AMap location proxy,
 * reverse-geocodes it to a city name and matches that name against the application's city list.
 * startLocate registers this object with the enabled providers and arms a 60-second timeout.
 * onLocationChanged keeps the best fix so far, reports it, and starts a background geocode whose
 * result returns through the handler to onFindAddress. The flags mIsFindAddress and mIsFindCity
 * record how far the chain got, so the timeout can report which stage failed. Every listener
 * callback is delivered through mHandler.
 */
package cn.jalvetix.hotelfinder.model;

import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.model.item.LocationItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.CityAdapter;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.geocoder.Geocoder;
import com.amap.mapapi.location.LocationManagerProxy;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocateHelper implements LocationListener
{
    private static final String TAG = LocateHelper.class.getSimpleName();
    
    /**
     * Two minutes in milliseconds (1000 * 60 * 2 = 120000); isBetterLocation uses it as the age
     * gap beyond which recency outweighs accuracy.
     */
    private static final int SIGNIFICANT_TIME_DIFF = 1000 * 60 * 2;
    
    /**
     * Written by getLocatioanProviderSatuts on each startLocate; startLocate reads it to decide
     * whether the "lbs" provider is also registered.
     */
    public static boolean GPS_STATUS;
    
    public static boolean NETWORK_STATUS;
    
    /**
     * Callbacks for each stage of a locate run; the helper invokes them only from runnables posted
     * to mHandler.
     */
    public interface HFLocationListener
    {
        void onLocateSuccess(double lat, double lon);
        
        void onFindAddress(String address);
        
        void onFindAddressFailed(String message);
        
        void onFindCitySuccess(LocationItem city);
        
        void onFindCityFailed(String message);
        
        void locationFailed();
    }
    
    private HotelFinderApplication mApplication;
    /**
     * Created by the first getInstance call; later calls return it and ignore their application
     * argument.
     */
    private static LocateHelper mInstance;
    
    private LocationManagerProxy mLocationManager;
    private Location mPrevBestLocation;
    private Geocoder mLocationGeocoder;
    
    /**
     * Bound to the looper of the thread that constructs the singleton, so that thread must have a
     * looper; all listener callbacks and the timeout run there.
     */
    private Handler mHandler = new Handler();
    
    /**
     * Minimum interval in milliseconds and minimum movement in meters passed to
     * requestLocationUpdates for every registered provider.
     */
    private final int MINI_UPDATE_TIME = 1000;
    private final float MINI_UPDATE_DISTANCE = 10;
    
    /**
     * A set, so adding the same listener twice registers it once and it receives each callback
     * once.
     */
    private final Set<HFLocationListener> mListeners;
    
    /**
     * True from startLocate until closeLocationManager runs; mIsWorking is cleared earlier, as
     * soon as a geocoded city name has been handled.
     */
    private boolean mIsLocating;
    private boolean mIsWorking;
    
    /**
     * Set on the geocoding thread when a non-empty city name is produced; the timeout reads it to
     * choose between the address-failed and city-failed reports.
     */
    private boolean mIsFindAddress;
    private boolean mIsFindCity;
    
    private LocateHelper(HotelFinderApplication app)
    {
        super();
        mListeners = new HashSet<HFLocationListener>();
        mApplication = app;
        mLocationGeocoder = new Geocoder(mApplication);
    }
    
    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized LocateHelper getInstance(HotelFinderApplication application)
    {
        if (mInstance == null)
        {
            mInstance = new LocateHelper(application);
        }
        
        return mInstance;
    }
    
    public boolean isLocating()
    {
        return mIsLocating;
    }
    
    /**
     * Queries both providers on the given proxy and stores the results in the static flags.
     */
    public void getLocatioanProviderSatuts(LocationManagerProxy locationManager)
    {
        // 获取GPS状态
        boolean GPSStatus = locationManager.isProviderEnabled("gps");
        setGPSProviderStatus(GPSStatus);
        
        // 获取network状态
        boolean NetworkStatus = locationManager.isProviderEnabled("network");
        setNetworkProviderStatus(NetworkStatus);
    }
    
    /**
     * Resets the per-run state so results and flags from an earlier run cannot leak into this one.
     */
    public void startLocate()
    {
        mPrevBestLocation = null;
        mIsFindAddress = false;
        mIsFindCity = false;
        
        mIsLocating = true;
        mIsWorking = true;
        
        // A fresh proxy is fetched each run because closeLocationManager destroys the previous
        // one.
        mLocationManager = LocationManagerProxy.getInstance(mApplication);
        getLocatioanProviderSatuts(mLocationManager);
        
        // 获取支持的定位源
        List<String> providerNames = mLocationManager.getProviders(true);
        // getProviders(true) lists only enabled providers; if it returns null nothing is
        // registered and the timeout reports locationFailed.
        if (providerNames != null)
        {
            for (String provider : providerNames)
            {
                // With GPS enabled only "gps" and "network" are registered; otherwise "lbs" is
                // accepted as well.
                if (GPS_STATUS)
                {
                    if ("gps".equals(provider)
                            || "network".equals(provider))
                    {
                        mLocationManager.requestLocationUpdates(provider, MINI_UPDATE_TIME,
                                MINI_UPDATE_DISTANCE, this);
                    }
                }
                else
                {
                    // 注册监听
                    if ("gps".equals(provider)
                            || "lbs".equals(provider)
                            || "network".equals(provider))
                    {
                        mLocationManager.requestLocationUpdates(provider, MINI_UPDATE_TIME,
                                MINI_UPDATE_DISTANCE, this);
                    }
                }
            }
        }
        
        // One 60000 ms timeout per startLocate call. It clears mIsWorking and stops updates, then
        // reports which stage failed, if any.
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run()
            {
                // No fix was ever accepted, so the whole run is reported as failed.
                if (mPrevBestLocation == null)
                {
                    onLocateFailed();
                }
                else
                {
                    mIsWorking = false;
                    closeLocationManager();
                    if (!mIsFindAddress)
                    {
                        // find city name failed
                        onFindAddressFailed(null);
                    }
                    else if (!mIsFindCity)
                    {
                        // find city failed
                        for (HFLocationListener listener : mListeners)
                        {
                            listener.onFindCityFailed(null);
                        }
                    }
                }
            }
        }, 60000L);
    }
    
    /**
     * Stops updates before notifying, so no late fix arrives after listeners were told the run
     * failed.
     */
    private void onLocateFailed()
    {
        mIsWorking  = false;
        closeLocationManager();
        if (!mListeners.isEmpty())
        {
            for (HFLocationListener listener : mListeners)
            {
                listener.locationFailed();
            }
        }
    }
    
    /**
     * mIsLocating is cleared only when a proxy exists; if startLocate never ran, the call does
     * nothing.
     */
    private void closeLocationManager()
    {
        if (mLocationManager != null)
        {
            mLocationManager.removeUpdates(this);
            mLocationManager.destory();
            mIsLocating = false;
        }
    }
    
    public static void setGPSProviderStatus(boolean gPS_STATUS)
    {
        GPS_STATUS = gPS_STATUS;
    }
    
    public static void setNetworkProviderStatus(boolean nETWORK_STATUS)
    {
        NETWORK_STATUS = nETWORK_STATUS;
    }
    
    public void addHFLocationListener(HFLocationListener listener)
    {
        mListeners.add(listener);
    }
    
    public void removeHFLocationListener(HFLocationListener listener)
    {
        mListeners.remove(listener);
    }
    
    @Override
    public void onLocationChanged(Location location)
    {
        LogUtils.w(TAG, "onLocationChanged() -- start");
        
        if (location != null)
        {
            LogUtils.d(TAG, "onLocationChanged() -- location.getLatitude() is "
                    + location.getLatitude());
            LogUtils.d(TAG, "onLocationChanged() -- location.getLongitude() is "
                    + location.getLongitude());
            LogUtils.d(TAG, "onLocationChanged() -- location.getAccuracy() is "
                    + location.getAccuracy());
            LogUtils.d(TAG, "onLocaationChanged() -- location.getBearing() is "
                    + location.getBearing());
            LogUtils.d(TAG, "onLocationChanged() -- location.getProvider() is "
                    + location.getProvider());
            
            // Only fixes that beat the current best are recorded; each one starts another geocode,
            // so one run can produce several address and city callbacks.
            if (isBetterLocation(location, mPrevBestLocation))
            {
                LogUtils.w(TAG, "onLocationChanged() -- find better location");
                
                mPrevBestLocation = location;
                
                final double lat = location.getLatitude();
                final double lon = location.getLongitude();
                
                LogUtils.w(TAG, "onLocationChanged() -- location.getAccuracy() is "
                        + location.getAccuracy());
                LogUtils.w(TAG, "onLocaationChanged() -- location.getBearing() is "
                        + location.getBearing());
                LogUtils.w(TAG, "onLocationChanged() -- lat is " + lat);
                LogUtils.w(TAG, "onLocationChanged() -- lon is " + lon);
                
                // Posted so that onLocateSuccess and its listener calls run on the handler's
                // thread after this method returns, while the geocode below starts at once.
                mHandler.post(new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        onLocateSuccess(lat, lon);
                    }
                });
                getAddress(lat, lon);
            }
        }
    }
    
    private void onLocateSuccess(double latitude, double longitude)
    {
        LogUtils.w(TAG, "onLocateSuccess() -- start");
        LogUtils.w(TAG, "onLocateSuccess() -- latitude is " + latitude);
        LogUtils.w(TAG, "onLocateSuccess() -- longitude is " + longitude);
        
        // Converts degrees to the integer microdegrees GeoPoint takes; for example 39.915 becomes
        // 39915000, and the cast truncates toward zero.
        int latitudeE6 = (int) (latitude * 1E6);
        int longitudeE6 = (int) (longitude * 1E6);
        
        // set geopoint after locate successfully
        mApplication.setLocationGeoPoint(new GeoPoint(latitudeE6, longitudeE6));
        
        for (HFLocationListener listener : mListeners)
        {
            listener.onLocateSuccess(latitude, longitude);
        }
    }
    
    
    /**
     * Runs on the handler's thread; listeners first get the raw name, then the name is looked up
     * in the application's city list.
     */
    private void onFindAddress(String cityName)
    {
        LogUtils.w(TAG, "onFindAddress() -- start");
        LogUtils.w(TAG, "onFindAddress() -- cityName is " + cityName);

        for (HFLocationListener listener : mListeners)
        {
            listener.onFindAddress(cityName);
        }

        // if find address successfully, do the next, we can find city.
        CityAdapter cityAdapter = mApplication.getCityListAdapter();
        // When the adapter is null or the name has no match, mIsFindCity stays false and the
        // timeout later reports onFindCityFailed.
        if (cityAdapter != null)
        {
            LogUtils.w(TAG, "onFindAddress() -- cityAdapter is not null");
            
            LocationItem cityItem = cityAdapter.findItemByName(cityName);
            if (cityItem != null)
            {
                mIsFindCity = true;
                LogUtils.w(TAG, "ONFindAddress() -- cityItem is not null");
                mApplication.setLocationCity(cityItem);
                mApplication.setLocationCityName(cityItem.getName());
                
                for (HFLocationListener listener : mListeners)
                {
                    listener.onFindCitySuccess(cityItem);
                }
            }
        }
        // Cleared whether or not a city matched, so isWorking turns false once the first geocoded
        // name has been handled.
        mIsWorking = false;
    }
    
    /**
     * Only the timeout calls this, always with null.
     */
    private void onFindAddressFailed(String cityName)
    {
        for (HFLocationListener listener : mListeners)
        {
            listener.onFindAddressFailed(cityName);
        }
    }
    
    /**
     * Do a thread and geocode, in thread, call a method in Handler.
     * @param latitude
     * @param longitude
     */
    public void getAddress(final double latitude, final double longitude)
    {
        // A new thread per call, because getFromLocation performs a blocking lookup that must not
        // hold up the caller.
        new Thread()
        {
            public void run()
            {
                try
                {
                    // Asks for at most one result; only the first address is used.
                    List<Address> addresses = mLocationGeocoder.getFromLocation(latitude, longitude,
                            1);
                    if (addresses != null && !addresses.isEmpty())
                    {
                        Address address = addresses.get(0);
                        
                        final String city;
                        
                        // drop the last character of the locality to get the city name
                        String fullCityName = address.getLocality();
                        if (fullCityName != null && fullCityName.length() > 0)
                        {
                            // For example a three-character locality yields its first two
                            // characters, while a one-character locality yields an empty string,
                            // which the check below rejects.
                            city = fullCityName.substring(0, fullCityName.length() - 1);
                        }
                        else
                        {
                            city = null;
                        }
                        
                        // With no usable name nothing is posted and mIsFindAddress stays false, so
                        // the timeout reports onFindAddressFailed.
                        if (!StringUtils.isTextEmpty(city))
                        {
                            mIsFindAddress = true;
                            mHandler.post(new Runnable()
                            {
                                
                                @Override
                                public void run()
                                {
                                    onFindAddress(city);
                                }
                            });
                        }
                    }
                    
                }
                catch (AMapException e)
                {
                    // The failure is only logged; listeners learn of it when the timeout reports
                    // the missing address.
                    LogUtils.w(TAG, "e.errormessage is " + e.getErrorMessage());
                    LogUtils.w(TAG, "e.message is " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }.start();
    }
    
    /**
     * Determines whether one {@link Location} reading is better than the current {@link Location}
     * 
     * @param location The new {@link Location} that you want to evaluate
     * @param currentBestLocation The current {@link Location} fix, to which you want to compare the
     *            new one
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation)
    {
        // Decides in order: no previous fix, identical coordinates, age gap, then accuracy and
        // provider.
        boolean isBetterLocation = false;
        if (currentBestLocation == null)
        {
            // A new location is always better than no location
            isBetterLocation = true;
        }
        else
        {
            // A fix at exactly the same coordinates is rejected even if it is newer or more
            // accurate, so it triggers no new callbacks or geocode.
            if (currentBestLocation.getLatitude() == location.getLatitude()
                    && currentBestLocation.getLongitude() == location.getLongitude())
            {
                isBetterLocation = false;
            }
            else
            {
                // Check whether the new location fix is newer or older
                long timeDelta = location.getTime() - currentBestLocation.getTime();
                // For example a delta of 150000 ms exceeds 120000, so the new fix wins whatever
                // its accuracy; a delta of -150000 ms always loses.
                boolean isSignificantlyNewer = timeDelta > SIGNIFICANT_TIME_DIFF;
                boolean isSignificantlyOlder = timeDelta < -SIGNIFICANT_TIME_DIFF;
                boolean isNewer = timeDelta > 0;
                
                // If it's been more than two minutes since the current location, use the new
                // location
                if (isSignificantlyNewer)
                {
                    isBetterLocation = true;
                    // If the new location is more than two minutes older, it must be worse
                }
                else if (isSignificantlyOlder)
                {
                    isBetterLocation = false;
                }
                else
                {
                    // If the new location is more accurate than the current one and
                    // not significantly older, then it's better than the current location
                    
                    // Check whether the new location fix is more or less accurate
                    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
                            .getAccuracy());
                    boolean isLessAccurate = accuracyDelta > 0;
                    boolean isMoreAccurate = accuracyDelta < 0;
                    // A newer fix up to 200 m less accurate is still accepted, but only when it
                    // comes from the same provider.
                    boolean isSignificantlyLessAccurate = accuracyDelta > 200;
                    boolean isFromSameProvider = isSameProvider(location.getProvider(),
                            currentBestLocation.getProvider());
                    
                    // More accurate wins even if slightly older, as long as it is within the
                    // two-minute window.
                    if (isMoreAccurate)
                    {
                        isBetterLocation = true;
                    }
                    else if (isNewer && !isLessAccurate)
                    {
                        isBetterLocation = true;
                    }
                    else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
                    {
                        isBetterLocation = true;
                    }
                }
            }
        }
        
        return isBetterLocation;
    }

    /** 
     * return True if provider1 and provider2 are the same, False otherwise.
     */
    private boolean isSameProvider(String provider1, String provider2)
    {
        // Null-safe equality: two null providers count as the same, and null never equals a
        // non-null name.
        if (provider1 == null)
        {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Required by LocationListener; status and enable/disable events are ignored, so provider
     * changes during a run are noticed only through the timeout.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    }

    @Override
    public void onProviderDisabled(String provider)
    {
    }

    /**
     * True from startLocate until the first geocoded name is handled, the timeout fires, or
     * onLocateFailed runs.
     */
    public boolean isWorking()
    {
        return mIsWorking;
    }
}
