/*
 * Base for every request parameter object. It holds a target URL, a map of form fields and a POST
 * flag, and turns them into an Apache HttpClient request. Subclass constructors call the
 * no-argument constructor, which seeds client_version, client_agent and market, and then add their
 * own fields. A field under KEY_URI is not sent; its value is appended to the URL instead.
 */
package cn.jalvetix.hotelfinder.model.param;

import android.app.Application;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.hotelfinder.HotelFinderApplication;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public abstract class HFHttpParam implements Serializable{

    private final static String TAG = HFHttpParam.class.getSimpleName();
    
    /**
     * Read only through getUid; setUid(String) stores the value here without adding it to mParams.
     */
    private String uid;
    
    protected String mURL;
    protected Map<String, String> mParams;
    protected boolean mIsPost;
    
    public HFHttpParam() {
        this("http://apps.hotelfinder.example/hotelfinder/HotelFinder.php", true);
    }

    /**
     * Writes the application's uid into mParams and uses "0" when it is null or empty; unlike
     * setUid(String), it leaves the uid field untouched. The Application must be a
     * HotelFinderApplication or the cast throws.
     */
    public void setUid(Application application){
    	HotelFinderApplication app = (HotelFinderApplication) application;
    	String uid = app.getUid();
    	uid = (uid == null || uid.length() == 0) ?  "0" : uid;
        mParams.put(KEY_UID, uid);		
    }
    
    public HFHttpParam(String url, boolean isPost) {
        mURL = url;
        // A HashMap, so a later value for the same key replaces the earlier one, and the order of
        // fields in the body is not fixed.
        mParams = new HashMap<String, String>();
        mParams.put("client_version", HotelFinderApplication.APP_VERSION);
        mParams.put("client_agent", "Android");
        mParams.put("market", HotelFinderApplication.MARKET);
        mIsPost = isPost;
    }
    
    public static final String KEY_UID = "uid";
    public static final String KEY_TYPE = "type";
    public static final String KEY_SUB_SYSTEM = "sub_system";
    public static final String KEY_URI = "uri";
    
    public void setUid(String uid) {
        this.uid = uid;
    }
    
    public String getUid()
    {
        return this.uid;
    }
    public void setParam(String key, String value) {
        // The assertion runs only when assertions are enabled; subclasses that write mParams
        // directly skip it.
        assert(mIsPost);
        mParams.put(key, value);
    }
    
    public HttpUriRequest getHttpUriRequest() {
    	HttpUriRequest ret = null;
        String uv = mParams.get(KEY_URI);
        if (uv != null) {
            // This changes mURL itself, so getURL afterwards returns the full address; resetURL
            // restores the default base.
            mURL += mParams.get(KEY_URI);
        }
        LogUtils.d("request_url", mURL);
        try {
            // mParams always holds at least the three client fields from the constructor, so in
            // practice mIsPost alone chooses GET. A GET sends only the address and no fields.
            if (mParams.size() == 0 || !mIsPost) {
                ret = new HttpGet(mURL);
            } else {
                HttpPost httpPost = new HttpPost(mURL);
                httpPost.addHeader("Accept-Encoding", "gzip");
                List<NameValuePair> formParams = new ArrayList<NameValuePair>();
                Iterator<String> iterator = mParams.keySet().iterator();
                while(iterator.hasNext()) {
                    String key = iterator.next();
                    // The uri entry is already part of the address, so it is kept out of the body.
                    if (!key.equals(KEY_URI)) {
                        formParams.add(new BasicNameValuePair(key, mParams.get(key)));
                    }
                }
                HttpEntity reqentity = new UrlEncodedFormEntity(formParams, "UTF-8");
                httpPost.setEntity(reqentity);
                ret = httpPost;
                // keep member passwords out of the log
                Map<String, String> loggedParams = new HashMap<String, String>(mParams);
                if (loggedParams.containsKey("member_pswd")) {
                    loggedParams.put("member_pswd", "***");
                }
                LogUtils.d("request_param", loggedParams.toString());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null when building the entity throws, because each exception is only printed.
        return ret;
    }
    
    public String getURL() {
        return mURL;
    }
    
    public void setURL(String url) {
        mURL = url;
    }
    
    public HFHttpParam resetURL() {
        mURL = "http://apps.hotelfinder.example/hotelfinder/HotelFinder.php";
        return this;
    }
}
