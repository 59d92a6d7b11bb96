/*
 * Runs the launch screen: on each resume with network access it starts an optional auto-login, a
 * city-list version check, location lookup and an app version check, each routed by the task id
 * its service returns. Responses come back through onDataParse, which parses XML into an adapter
 * and returns "Success" or null, and then through onHttpDownLoadDone, which matches the same id to
 * decide the next step. A changed city version triggers a city-list download whose items are
 * written to the city DAO by SaveCityListAsyncTask before the new version is stored. Only the app
 * version result leaves the screen, either through the update dialog or by opening
 * HotelMainActivity.
 */
package cn.jalvetix.hotelfinder.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.NetWorkUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.common.util.UmengUtil;
import cn.jalvetix.common.util.UpdateApp;
import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.LocateHelper;
import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.dao.CityDao;
import cn.jalvetix.hotelfinder.model.dao.DaoFactory;
import cn.jalvetix.hotelfinder.model.dao.IItemDao;
import cn.jalvetix.hotelfinder.model.item.LocationItem;
import cn.jalvetix.hotelfinder.model.param.HFCityListParams;
import cn.jalvetix.hotelfinder.model.param.HFCityVersionParams;
import cn.jalvetix.hotelfinder.model.param.HFUserLoginParams;
import cn.jalvetix.hotelfinder.model.param.HFVersionParams;
import cn.jalvetix.hotelfinder.model.parser.CityVersionParser;
import cn.jalvetix.hotelfinder.model.parser.HFUserParser;
import cn.jalvetix.hotelfinder.model.parser.HFVersionParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.CityAdapter;
import cn.jalvetix.hotelfinder.model.parser.adapter.HFVersionAdapter;
import cn.jalvetix.hotelfinder.model.parser.adapter.UserAdapter;
import cn.jalvetix.hotelfinder.service.BasicSimpleService;
import cn.jalvetix.hotelfinder.service.CityService;
import cn.jalvetix.hotelfinder.service.IService;
import cn.jalvetix.hotelfinder.service.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Acts as its own listener for downloads, parsing, app updates and location, so every callback
 * must tell requests apart by task id.
 */
public class HotelFinderActivity extends Activity implements NetworkManager.OnHttpDownloadListener,
        NetworkManager.OnDataParseListener, UpdateApp.OnUpdateAppListener, LocateHelper.HFLocationListener {
    
    private final static String TAG = HotelFinderActivity.class.getSimpleName();

    private HotelFinderApplication mApp;
    private LocationItem mLocationCity;
    /**
     * Each id stays -1 until its request is issued; callbacks compare incoming ids against these
     * fields to route results.
     */
    private int mHFVersionTaskId = -1;
    private int mHFAutoLoginTaskId = -1;
    private int mHFCityListVersionTaskId = -1;
    private int mCityListTaskId = -1;

    private BasicSimpleService mHFVersionService;
    private BasicSimpleService mHFAutoLoginService;
    private BasicSimpleService mHFCityListVersionService;
    private CityService mCityService;
    private UserAdapter mUserAdapter;
    private HFVersionAdapter mHFVersionAdapter;
    /**
     * Starts as the application's cached city adapter, which the city version parser fills; it is
     * later replaced by the freshly downloaded city list adapter.
     */
    private CityAdapter mCityAdapter = null;
    
    private LocateHelper mLocateHelper;
    
    private List<LocationItem> mCityList;//城市列表
    private CityDao mCityDao;//城市Dao
    /**
     * Held from the version response so it is recorded only after the city list has been saved.
     */
    private String newCityVersion;
    /**
     * Checked by locationFailed so the failure toast appears only while this screen is in the
     * foreground.
     */
    private boolean mIsActive;//界面是否可见
    private String uid;

    private int isLocationCity = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        mApp = (HotelFinderApplication) getApplication();
        UmengUtil.onCreate(this);
    }
    
    @Override
    protected void onResume(){
        super.onResume();

        // Set before initData so location callbacks fired during this resume can still show their
        // toast.
        mIsActive = true;

        // Without network none of the requests is issued, so nothing here moves on to the main
        // screen.
        if (mApp.getNetworkState()) {
            initData();
        } else {
            NetWorkUtils.showNetworkNotice(this);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();

        // The helper exists only after a networked resume; the listener is added again by
        // enableLocation on the next one.
        if (mLocateHelper != null) {
            mLocateHelper.removeHFLocationListener(this);
        }

        mIsActive = false;
    }
    /**
     * 初始化
     */
    private void initData(){
        boolean isAutoLogin = mApp.getAutoLoginFlag();
        uid = mApp.getUid();
        // Must be read before getHFCityVersion, because the city version parser writes into this
        // adapter.
        mCityAdapter = mApp.getCityListAdapter();

        // Results are matched by task id, not by the order these requests are issued.
        if(isAutoLogin) {
            autoLogin();
        }

        getHFCityVersion();

        enableLocation();
        getHFVersion();
    }
    
    
    /**
     * 用户自动登录
     */
    private void autoLogin() {
        if (mHFAutoLoginService == null) {
            mHFAutoLoginService = (BasicSimpleService) ServiceFactory.instance().createService(IService.SIMPLE);        
        }
        HFUserLoginParams params = new HFUserLoginParams(mApp.getUid(), 
                mApp.getUserLoginName(), mApp.getUserLoginPwd());
        // The activity is passed as both the parse listener and the download-done listener.
        mHFAutoLoginTaskId = mHFAutoLoginService.getDataFromService(params, this, this);
    }
    
    /**
     * 获取城市版本号
     */
    private void getHFCityVersion(){
        if (mHFCityListVersionService == null) {
            mHFCityListVersionService = (BasicSimpleService) ServiceFactory.instance().createService(IService.SIMPLE);
        }
        
        HFCityVersionParams params = new HFCityVersionParams(uid);
        mHFCityListVersionTaskId = mHFCityListVersionService.getDataFromService(params, 
                this, this);        
    }
    
    /**
     * 获取版本信息
     */
    private void getHFVersion(){
        if (mHFVersionService == null) {
            mHFVersionService = (BasicSimpleService) ServiceFactory.instance().createService(IService.SIMPLE);
        }
        HFVersionParams params = new HFVersionParams(uid);
        mHFVersionTaskId = mHFVersionService.getDataFromService(params, this, this);            
    }    
    
    /**
     * 定位城市
     */
    private void enableLocation() {
        // Each call adds this activity as a listener again; onPause removes it.
        mLocateHelper = LocateHelper.getInstance(mApp);
        mLocateHelper.addHFLocationListener(this);
        mLocateHelper.startLocate();
    }
    
    /**
     * 跳转到酒店主界面
     */
    private void gotoMainActivity() {          
        Intent intent = new Intent();
        intent.setClass(this, HotelMainActivity.class);
        // Tells the main screen that location was started here.
        intent.putExtra("location", true);
        startActivity(intent);
        // Finishing removes the launch screen, so Back from the main screen does not return to it.
        finish();
    }

    @Override
    public String onDataParse(int id, String respondText) {
        // Stays null for SAX errors and for ids not matched below; onHttpDownLoadDone acts only on
        // the "Success" string.
        String result = null;
        if(mHFAutoLoginTaskId == id){//自动登录信息解析
            try {
                mUserAdapter = new UserAdapter();
                Xml.parse(respondText, new HFUserParser(mUserAdapter));
                result = "Success";
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }else if(mHFVersionTaskId == id){//版本更新信息解析
        	// A new adapter per response, so a failed parse cannot leave values from an earlier
        	// version check.
        	mHFVersionAdapter = new HFVersionAdapter();
            try {
                Xml.parse(respondText, new HFVersionParser(mHFVersionAdapter));
                result = "Success";
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }else if(mHFCityListVersionTaskId ==id){//获取城市版本信息
            try {
                Xml.parse(respondText, new CityVersionParser(mCityAdapter));
                result = "Success";
            } catch (SAXException e) {
                e.printStackTrace();
            }            
        }
        return result;
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        // Auto-login and the city tasks never navigate; only the version branch below leaves this
        // screen.
        if(mHFAutoLoginTaskId == taskId){//自动登录
            if ("Success".equals(result)) {
                // Only a response code of "0" updates the stored uid and the application's login
                // state.
                if("0".equals(mUserAdapter.getCode())){
                    uid = mUserAdapter.getUser().getId();
                    mApp.setUid(uid);
                    mApp.setLogin(true);
                    mApp.setLoginUser(mUserAdapter.getUser());
                    mApp.login();
                }
            }
        }else if(mHFCityListVersionTaskId == taskId){//获取城市版本信息
			if ("Success".equals(result)) {
				if ("0".equals(mCityAdapter.getCode())) {
					updateCityVersion();//更新城市版本信息
				}
			}
        }else if(mCityListTaskId==taskId){//同步城市列表
            if ("Success".equals(result)) {
                // Takes the first adapter the city service downloaded and makes it the shared city
                // adapter.
                mCityAdapter = null;
                mCityAdapter = mCityService.getDownloadAdapterData().get(0);
                if ("0".equals(mCityAdapter.getCode())) {
                    mCityList = new ArrayList<LocationItem>();
                    mCityList = mCityAdapter.getAllCity();
                    // An empty or null list is ignored, so the stored cities and version are left
                    // as they were.
                    if (mCityList != null && mCityList.size() != 0) {
                        mApp.setCityLisAdapter(mCityAdapter);
                        updateCityList();//更新城市列表
                    }    
                }
            }
        }else if (mHFVersionTaskId == taskId) {// 更新版本信息
            // Every outcome other than a "0" code with "Success" goes straight to the main screen;
            // only that case may show the update dialog.
            if("Success".equals(result)){
                if("0".equals(mHFVersionAdapter.getCode())){
                   checkUpdate();
                }else {
                    gotoMainActivity();
                }
            }else{
                gotoMainActivity();
            }
        }
    }

    /**
     * 更新城市版本信息
     */
    private void updateCityVersion(){//判断版本号是否相同
        // For example, a stored "3" against a server "4" downloads the list, equal values do
        // nothing, and a null stored version always downloads.
        String oldVersion = HotelFinderApplication.CITY_VERSION;
        newCityVersion = mCityAdapter.getVersion();
        if(oldVersion == null){
            getHFCityListData();
        }else {
            if(!oldVersion.equals(newCityVersion)){
                getHFCityListData();
            }
        }        
    }

    /**
     * 更新城市列表
     */
    private void updateCityList() {
        if (mCityDao == null) {
            mCityDao = (CityDao) DaoFactory.getInstance().createItemDao(IItemDao.CITY_TYPE);
        }
        // The old rows are cleared on the calling thread before the background save; if that save
        // fails, the table stays empty until the retry in onPostExecute succeeds.
        mCityDao.deleteAll();

        SaveCityListAsyncTask asyncTask = new SaveCityListAsyncTask();
        asyncTask.setData(mCityDao, mCityList);
        asyncTask.execute();
    }
    
    /**
     * 获取城市列表信息
     */
    private void getHFCityListData(){
        // A fresh CityService is created on every call, including retries from the save task.
        mCityService = (CityService) ServiceFactory.instance().createService(IService.CITY);
        HFCityListParams params = new HFCityListParams(uid);                
        mCityListTaskId = mCityService.getDataFromService(params, this, this);        
    }    
    /**
     * 检查版本更新
     */
    public void checkUpdate() {
        String oldVersion = getString(R.string.app_version);
        String newVersion = mHFVersionAdapter.getVersion();
        // A negative comparison shows the update dialog; zero or positive goes straight to the
        // main screen.
        if (StringUtils.compareVersion(oldVersion, newVersion) < 0) {
            showVersionUpdateDialog();
        } else {
            gotoMainActivity();
        }
    }
    
    /**
     * 版本更新提示框
     */
    private void showVersionUpdateDialog() {
        StringBuilder sb = new StringBuilder();
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.notice_dialog_view, null);
        TextView noticeTitle =
                (TextView) dialogView.findViewById(R.id.notice_style_name);
        TextView noticeContent =
                (TextView) dialogView.findViewById(R.id.notice_content);
        
        String desc = mHFVersionAdapter.getDesc();
        String foruceUpdate = mHFVersionAdapter.getForceUpdate();
        
        noticeTitle.setText(R.string.notice_information_title);

        final String appName = getString(R.string.app_name);
        sb.append(getString(R.string.hf_version_update_infor, mHFVersionAdapter.getVersion()));
        // "Y" marks a forced update: the notice is added here and refusing it ends the process.
        if ("Y".equals(foruceUpdate)) {
            sb.append("\n" + getString(R.string.common_force_update_notice));
        }
        
        // An empty or null description adds nothing to the message.
        if(desc != null && desc.length() > 0){
            sb.append("\n" + desc);
        }
        noticeContent.setText(sb.toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                
                // Passing this activity as the listener means a cancelled download comes back
                // through updateCancel.
                UpdateApp updateApp =
                        new UpdateApp(HotelFinderActivity.this, appName,
                                mHFVersionAdapter.getUrl(),
                                HotelFinderActivity.this, true);
                updateApp.updateApp();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same rule as updateCancel: refusing a forced update exits, otherwise the user
                // continues to the main screen.
                if ("Y".equals(mHFVersionAdapter
                        .getForceUpdate())) {
                    System.exit(0);
                } else {
                    dialog.dismiss();
                    gotoMainActivity();
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void updateEnd() {
    }

    @Override
    public void updateCancel() {
        // Mirrors the dialog's cancel button, so both ways of declining a forced update end the
        // process.
        if ("Y".equals(mHFVersionAdapter
                .getForceUpdate())) {
            System.exit(0);
        } else {
            gotoMainActivity();
        }
    }
    
    /**
     * An inner class, so it can reach mApp and newCityVersion from the activity that started it.
     */
    public class SaveCityListAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private CityDao mCityDao;
        /**
         * Replaced by setData, which must be called before execute.
         */
        private List<LocationItem> mCityList = new ArrayList<LocationItem>();
        
        public void setData(CityDao cityDao, List<LocationItem> cityList) {
            this.mCityDao = cityDao;
            this.mCityList = cityList;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            try {
                // The flag stays false while rows are written, so other code reading it can tell
                // the stored list is incomplete; every exit path sets it back to true.
                mApp.setCityListSaveComplete(false);
                mCityDao.saveAllItem(mCityList);
                // The DAO is closed only after a successful save.
                mCityDao.close();
                result = true;
            } catch (Exception e) {
                mApp.setCityListSaveComplete(true);
                e.printStackTrace();
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mApp.setCityListSaveComplete(true);
            if (result) {
                // The new version is stored only when every item was saved, so a failed run leaves
                // the old version and the list is requested again.
                mApp.setCityVersion(newCityVersion);
            } else {
                getHFCityListData();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Keeps the flag from staying false when the task is cancelled.
            mApp.setCityListSaveComplete(true);
        }
    }

    @Override
    public void onLocateSuccess(double lat, double lng) {

    }

    @Override
    public void onFindAddress(String address) {

    }

    @Override
    public void onFindAddressFailed(String error) {
        // An address lookup failure is reported the same way as a location failure.
        locationFailed();
    }
    
    @Override
    protected void onDestroy() {
        LogUtils.e(TAG, "onDestroy() -- start");
        super.onDestroy();   
    }

    @Override
    public void locationFailed() {
        // Failures that arrive after onPause show nothing.
        if (mIsActive) {
            Toast.makeText(HotelFinderActivity.this,
                    R.string.common_location_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFindCitySuccess(LocationItem locationItem) {
        // The located city is kept in the application for later screens.
        mApp.setmSelectedCity(locationItem);
    }

    @Override
    public void onFindCityFailed(String error) {
        locationFailed();
    }
}
