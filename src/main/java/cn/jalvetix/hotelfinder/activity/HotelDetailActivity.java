/*
 * Shows one hotel, taken from the application's selected HotelItem, in three pager pages: room
 * prices, general information and reviews. During setup it requests the hotel detail through the
 * simple service. onDataParse parses the XML reply into a fresh HotelDetailAdapter, and
 * onHttpDownLoadDone copies location, address, logo and star rating into the shared HotelItem only
 * when the reply is error-free. Favorite state is read, added and removed on background threads
 * that post result codes to mFavoriteHandler, which updates the flags and the menu icon on the
 * main thread. The action bar also offers sharing and a feedback dialog.
 */
package cn.jalvetix.hotelfinder.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Xml;
import android.widget.Toast;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.common.util.UmengUtil;
import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.fragment.AbsViewPagerFragment;
import cn.jalvetix.hotelfinder.fragment.HotelInfoFragment;
import cn.jalvetix.hotelfinder.fragment.HotelMemberRoomListFragment;
import cn.jalvetix.hotelfinder.fragment.HotelReviewFragment;
import cn.jalvetix.hotelfinder.fragment.HotelRoomListFragment;
import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.dao.DaoFactory;
import cn.jalvetix.hotelfinder.model.dao.HotelFavoriteDao;
import cn.jalvetix.hotelfinder.model.dao.IItemDao;
import cn.jalvetix.hotelfinder.model.item.HotelItem;
import cn.jalvetix.hotelfinder.model.item.LocationItem;
import cn.jalvetix.hotelfinder.model.param.HFHotelDetailParams;
import cn.jalvetix.hotelfinder.model.parser.HotelDetailParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.CityAdapter;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelDetailAdapter;
import cn.jalvetix.hotelfinder.service.BasicSimpleService;
import cn.jalvetix.hotelfinder.service.IService;
import cn.jalvetix.hotelfinder.service.ServiceFactory;
import cn.jalvetix.hotelfinder.widget.FeedbackDialog;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * 酒店详情页
 */
public class HotelDetailActivity extends BasePagerActivity implements NetworkManager.OnDataParseListener, NetworkManager.OnHttpDownloadListener {

    private static final String TAG = HotelDetailActivity.class.getSimpleName();

    /**
     * Codes 1 and 2 set the favorite state directly. Codes 3 to 6 report the outcome of an add or
     * remove, show a toast, and then re-post code 1 or 2, so every state change runs through one
     * path.
     */
    private static final int STATUS_FAVORITE = 1;
    private static final int STATUS_UN_FAVORITE = 2;
    private static final int FAVORITE_SUCCESS = 3;
    private static final int FAVORITE_FAIL = 4;
    private static final int CANCEL_FAVORITE_SUCCESS = 5;
    private static final int CANCEL_FAVORITE_FAIL = 6;

    private HotelDetailAdapter mHotelDetailAdapter;
    /**
     * Id of the pending detail request, compared against the task id in both network callbacks so
     * that replies for other tasks are ignored; it is -1 before any request is made.
     */
    private int mHotelDetailTask = -1;
    private HotelItem mHotelItem;
    private BasicSimpleService mHotelDetailService;
    private boolean mIsFavorite;
    /**
     * True while a favorite lookup, save or delete thread is running. Menu clicks are ignored
     * until a STATUS_FAVORITE or STATUS_UN_FAVORITE message clears it.
     */
    private boolean mIsFavoriteProcessing;
    /**
     * Kept so the handler can change the icon after the menu exists. It stays null until
     * onCreateOptionsMenu runs, and the handler checks for that.
     */
    private MenuItem mFavoriteMenuItem;
    private HotelFavoriteDao mHotelFavoriteDao;
    /**
     * Read from the extra_is_from_favorite intent extra; when true, removing the favorite first
     * asks the user for confirmation.
     */
    private boolean mIsFromFavorite;

    /**
     * Starts the screen without extras, so mIsFromFavorite is false and the hotel comes from the
     * application's selected item.
     */
    public static void launch(Activity context) {
        Intent intent = new Intent(context, HotelDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mApp is assigned here and again in initData. checkFavoriteStatus runs after
        // super.onCreate because it reads mHotelItem and mHotelFavoriteDao, which initData sets,
        // so initData must have run by then.
        mApp = (HotelFinderApplication) getApplication();
        super.onCreate(savedInstanceState);
        checkFavoriteStatus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem favoriteMenuItem = menu.add(getString(R.string.fav_tip));
        favoriteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The icon reflects mIsFavorite at the moment the menu is built; if the favorite lookup
        // finishes later, the handler updates it through mFavoriteMenuItem.
        if (mIsFavorite) {
            favoriteMenuItem.setIcon(R.drawable.favorite);
        } else
            favoriteMenuItem.setIcon(R.drawable.un_favorite);
        favoriteMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // If the hotel is not a favorite, the click adds it. A favorite opened from the
                // favorites list asks for confirmation before removal, and any other favorite is
                // removed at once.
                if (!mIsFavoriteProcessing) {
                    if (!mIsFavorite) {
                        makeHotelFavorite(mHotelItem);
                    } else {
                        if (mIsFromFavorite) {
                            showCancelFavoriteDialog();
                        } else {
                            cancelFavoriteHotel(mHotelItem);
                        }
                    }
                }
                return true;
            }
        });
        mFavoriteMenuItem = favoriteMenuItem;

        MenuItem shareMenuItem = menu.add(getString(R.string.share_menu_title)).setIcon(R.drawable.share_button_normal);
        shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        ShareActionProvider actionProvider = new ShareActionProvider(getSupportActionBar().getThemedContext());
        // The share intent carries only the MIME type; its text is filled in by the listener below
        // when a target is picked, from the hotel name and, if present, the address.
        actionProvider.setShareIntent(createShareIntent());
        ShareActionProvider.OnShareTargetSelectedListener listener = new ShareActionProvider.OnShareTargetSelectedListener() {
            @Override
            public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                // An empty address selects the name-only message; otherwise both the name and the
                // address go into the shared text.
                if (StringUtils.isTextEmpty(mHotelItem.getAddress()))
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.main_hotel_share_content_without_address, mHotelItem.getName()));
                else
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.main_hotel_share_content, mHotelItem.getName(), mHotelItem.getAddress()));
                startActivity(intent);
                return true;
            }
        };
        actionProvider.setOnShareTargetSelectedListener(listener);
        shareMenuItem.setActionProvider(actionProvider);

        MenuItem feedbackMenuItem = menu.add(getString(R.string.feed_back_title));
        feedbackMenuItem.setIcon(R.drawable.feedback_normal);
        feedbackMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        feedbackMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                FeedbackDialog dialog = new FeedbackDialog(HotelDetailActivity.this, mHotelItem);
                dialog.show();
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    private void requestHotelDetail() {
        // The returned task id is stored so that onDataParse and onHttpDownLoadDone can recognise
        // this request's callbacks; this activity serves as both the parse listener and the
        // download listener.
        mHotelDetailTask = mHotelDetailService.getDataFromService(new HFHotelDetailParams(mApp.getUid(), mHotelItem.getId()), this, this);
    }

    @Override
    protected void initData() {
        mApp = (HotelFinderApplication) getApplication();
        // The DAO, the hotel item and the service are all set before requestHotelDetail, which
        // uses mHotelItem and mHotelDetailService.
        mHotelFavoriteDao = (HotelFavoriteDao) DaoFactory.getInstance().createItemDao(IItemDao.FAV_HOTEL_TYPE);
        mHotelItem = mApp.getSelectedHotelItem();
        mHotelDetailService = (BasicSimpleService) ServiceFactory.instance().createService(IService.SIMPLE);
        mIsFromFavorite = getIntent().getBooleanExtra("extra_is_from_favorite", false);
        requestHotelDetail();
        super.initData();
    }

    @Override
    protected String getActionBarTitle() {
        // Reads the selected hotel again from the application and uses its name as the title; a
        // null hotel or an empty name falls back to the base title.
        mHotelItem = mHFApplication.getSelectedHotelItem();
        if (mHotelItem != null) {
            String name = mHotelItem.getName();
            if (!StringUtils.isTextEmpty(name)) {
                return name;
            }
        }
        return super.getActionBarTitle();
    }

    private void checkFavoriteStatus() {
        LogUtils.d(TAG, "checkFavoriteStatus() -- start");
        String hotelId = mHotelItem.getId();
        LogUtils.d(TAG, "checkFavoriteStatus() -- hotelId is " + hotelId);

        // Blocks favorite clicks until the lookup posts its status. The DAO query runs off the
        // main thread, and its result reaches the UI only through mFavoriteHandler.
        mIsFavoriteProcessing = true;
        new Thread() {
            @Override
            public void run() {
                HotelItem hotel = null;
                try {
                    hotel = mHotelFavoriteDao.findItemById(mHotelItem.getId());
                } catch (Exception e) {
                    mFavoriteHandler.sendEmptyMessage(STATUS_UN_FAVORITE);
                }

                if (hotel == null) {
                    mFavoriteHandler.sendEmptyMessage(STATUS_UN_FAVORITE);
                } else {
                    mFavoriteHandler.sendEmptyMessage(STATUS_FAVORITE);
                }
            }
        }.start();

    }

    /**
     * Created while the activity is constructed on the main thread, so it uses the main looper,
     * and every message, including the re-posted status codes, is handled on the UI thread.
     */
    private Handler mFavoriteHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == STATUS_UN_FAVORITE) {
                LogUtils.d(TAG, "handleMessage() -- STATUS_UN_FAVORITE");
                mIsFavorite = false;
                mIsFavoriteProcessing = false;
                if (mFavoriteMenuItem != null) {
                    mFavoriteMenuItem.setIcon(R.drawable.un_favorite);
                }
            } else if (msg.what == STATUS_FAVORITE) {
                LogUtils.d(TAG, "handleMessage() -- STATUS_FAVORITE");
                mIsFavorite = true;
                mIsFavoriteProcessing = false;
                if (mFavoriteMenuItem != null) {
                    mFavoriteMenuItem.setIcon(R.drawable.favorite);
                }
            } else if (msg.what == FAVORITE_SUCCESS) {
                LogUtils.d(TAG, "favorite_success");
                Toast.makeText(HotelDetailActivity.this, R.string.favorite_success_message, Toast.LENGTH_SHORT).show();
                this.sendEmptyMessage(STATUS_FAVORITE);
            } else if (msg.what == FAVORITE_FAIL) {
                LogUtils.d(TAG, "favorite_fail");
                Toast.makeText(HotelDetailActivity.this, R.string.favorite_fail_message, Toast.LENGTH_SHORT).show();
                this.sendEmptyMessage(STATUS_UN_FAVORITE);
            } else if (msg.what == CANCEL_FAVORITE_SUCCESS) {
                LogUtils.d(TAG, "cancel_favorite_success");
                Toast.makeText(HotelDetailActivity.this, R.string.cancel_favorite_success_message, Toast.LENGTH_SHORT).show();
                this.sendEmptyMessage(STATUS_UN_FAVORITE);
            } else if (msg.what == CANCEL_FAVORITE_FAIL) {
                LogUtils.d(TAG, "cancel_favorite_fail");
                Toast.makeText(HotelDetailActivity.this, R.string.cancel_favorite_fail_message, Toast.LENGTH_SHORT).show();
                this.sendEmptyMessage(STATUS_FAVORITE);
            }
            super.handleMessage(msg);
        };
    };

    @Override
    protected List<AbsViewPagerFragment> getPagerViewFragmentList() {
        List<AbsViewPagerFragment> viewPagerFragments = new ArrayList<AbsViewPagerFragment>();
        // Only type "2" gets the member room list; types "1" and "3", any other value and a null
        // hotel all use the normal room list, and each branch calls setTouchIndex(1). The room
        // page is index 0, info is 1 and reviews are 2, matching the titles and the analytics
        // events in onPageSelected.
        if (mHotelItem != null) {
            if ("1".equals(mHotelItem.getType())) {
                viewPagerFragments.add(HotelRoomListFragment.newInstance(0));
                setTouchIndex(1);
            } else if ("2".equals(mHotelItem.getType())) {
                viewPagerFragments.add(HotelMemberRoomListFragment.newInstance(0));
                setTouchIndex(1);
            } else if ("3".equals(mHotelItem.getType())) {
                viewPagerFragments.add(HotelRoomListFragment.newInstance(0));
                setTouchIndex(1);
            } else {
                viewPagerFragments.add(HotelRoomListFragment.newInstance(0));
                setTouchIndex(1);
            }
        } else {
            viewPagerFragments.add(HotelRoomListFragment.newInstance(0));
            setTouchIndex(1);
        }
        viewPagerFragments.add(HotelInfoFragment.newInstance(1));
        viewPagerFragments.add(HotelReviewFragment.newInstance(2));
        return viewPagerFragments;
    }

    @Override
    protected List<String> getPagerViewTitles() {
        // Titles follow the same order and type rule as getPagerViewFragmentList, so only type "2"
        // gets the member price title.
        List<String> titles = new ArrayList<String>();
        // 首先增加房间报价,根据酒店类型选择不同的标题
        if ("1".equals(mHotelItem.getType())) {
            titles.add(getString(R.string.detail_room_price));
        } else if ("2".equals(mHotelItem.getType())) {
            titles.add(getString(R.string.member_room_price));
        } else if ("3".equals(mHotelItem.getType())) {
            titles.add(getString(R.string.detail_room_price));
        } else {
            titles.add(getString(R.string.detail_room_price));
        }

        titles.add(getString(R.string.detail_general_info));
        titles.add(getString(R.string.title_hotel_comments));
        return titles;
    }

    @Override
    protected void initHeaderView() {
    }

    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        return shareIntent;
    }

    private void showCancelFavoriteDialog() {
        // Confirming dismisses the dialog and starts the removal; the negative button has no
        // listener and only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notice);
        builder.setMessage(getString(R.string.cancel_favorite_confirm_message));
        builder.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelFavoriteHotel(mHotelItem);
            }
        }).setNegativeButton(R.string.cancel, null);
        builder.create();
        builder.show();
    }

    private void makeHotelFavorite(final HotelItem hotelItem) {
        mIsFavoriteProcessing = true;
        new Thread() {
            public void run() {
                super.run();
                try {
                    //从服务器获取的酒店详情中是没有城市信息的，而收藏需要城市id,将城市信息进行补充
                    if(hotelItem.getCityName() == null){
                        // This needs a selected city in the application; if there is none, the
                        // resulting exception is caught below and reported as FAVORITE_FAIL.
                        hotelItem.setCityId(mApp.getmSelectedCity().getId());
                        hotelItem.setCityName(mApp.getmSelectedCity().getName());
                    } else {
                        // When a city name is present, it is looked up by name in the shared city
                        // data. A match overwrites both the id and the name; no match, or no city
                        // data, leaves them unchanged.
                        CityAdapter cityAdapter = mApp.getCityListAdapter();
                        LocationItem cityItem;
                        if (cityAdapter != null) {
                            cityItem = cityAdapter.findItemByName(hotelItem.getCityName());
                            if (cityItem != null) {
                                hotelItem.setCityId(cityItem.getId());
                                hotelItem.setCityName(cityItem.getName());
                            }
                        }                    
                    }
                    
                    // Without a city id nothing is saved, and the add is reported as failed.
                    if (hotelItem.getCityId() != null) {
                        // A missing or empty address is taken from the parsed detail reply, but
                        // only if a reply has been parsed.
                        if (hotelItem.getAddress() == null || hotelItem.getAddress().length() == 0) {
                            if (mHotelDetailAdapter != null)
                                hotelItem.setAddress(mHotelDetailAdapter.getAddress());
                        }
                        // It saves mHotelItem, which is the object the menu click passes in as
                        // hotelItem. The save is confirmed by reading the hotel back by id: found
                        // means success, not found means failure.
                        mHotelFavoriteDao.saveItem(mHotelItem);
                        HotelItem item = mHotelFavoriteDao.findItemById(mHotelItem.getId());
                        if(item == null)
                            mFavoriteHandler.sendEmptyMessage(FAVORITE_FAIL);
                        else 
                            mFavoriteHandler.sendEmptyMessage(FAVORITE_SUCCESS);
                    } else {
                        mFavoriteHandler.sendEmptyMessage(FAVORITE_FAIL);
                    }
                } catch (Exception e) {
                    mFavoriteHandler.sendEmptyMessage(FAVORITE_FAIL);
                }
            };
        }.start();
    }

    protected void cancelFavoriteHotel(final HotelItem hotelItem) {
        mIsFavoriteProcessing = true;
        new Thread() {
            public void run() {
                super.run();
                try {
                    // Removal is confirmed the opposite way, because the hotel must no longer be
                    // found by id. Any exception counts as failure and re-posts the favorite
                    // state.
                    mHotelFavoriteDao.deleteItem(hotelItem);
                    HotelItem item = mHotelFavoriteDao.findItemById(hotelItem.getId());
                    if(item == null){
                        mFavoriteHandler.sendEmptyMessage(CANCEL_FAVORITE_SUCCESS);
                    }else {
                        mFavoriteHandler.sendEmptyMessage(CANCEL_FAVORITE_FAIL);
                    }
                } catch (Exception e) {
                    mFavoriteHandler.sendEmptyMessage(CANCEL_FAVORITE_FAIL);
                }
            };
        }.start();
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        // Replies for other tasks are ignored, and the hotel item is updated only when
        // handleSubmitError reports no error.
        if (taskId == mHotelDetailTask) {
            if (!handleSubmitError(result)) {
                getHotelDetailDone();
            }
        }
    }

    private void getHotelDetailDone() {
        LogUtils.w(TAG, "getHotelDetailDone() -- start");
        // Writes into the HotelItem held by the application, so other screens that read the
        // selected hotel see these detail fields. The logo becomes the image, and the final flag
        // records that detail data has been loaded.
        mHotelItem.setLatitude(mHotelDetailAdapter.getLat());
        mHotelItem.setLongitude(mHotelDetailAdapter.getLon());
        mHotelItem.setAddress(mHotelDetailAdapter.getAddress());
        mHotelItem.setImg(mHotelDetailAdapter.getLogo());
        mHotelItem.setStar(mHotelDetailAdapter.getStarRating());
        LogUtils.w(TAG, "getHotelDetailDone() -- mHotelItem.getStar is " + mHotelItem.getStar());
        mHotelItem.setIsGetDetailFromServer(true);
    }

    /**
     * 函数功能说明: 判断服务端返回结果及错误码是否表示出错
     */
    private boolean handleSubmitError(String result) {
        // For example, result "Success" with code "0" returns false. "Success" with code "1", or
        // any other result such as null, returns true.
        boolean isError = false;
        if ("Success".equals(result)) {
            if (!"0".equals(mHotelDetailAdapter.getCode())) {
                isError = true;
            }
        } else {
            isError = true;
        }
        return isError;
    }

    @Override
    public String onDataParse(int taskId, String result) {
        String resultMessage = null;
        if (taskId == mHotelDetailTask) {
            try {
                // Each reply gets a new adapter that replaces the previous one. On SAXException
                // the method returns null, which is not "Success", so handleSubmitError would
                // count it as an error.
                mHotelDetailAdapter = new HotelDetailAdapter();
                Xml.parse(result, new HotelDetailParser(mHotelDetailAdapter));
                resultMessage = "Success";
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
        return resultMessage;
    }

    @Override
    public void onBackPressed() {
//        当在第一页 且 大地图模式或者有拦截事件，则不执行退出界面操作
        if (((mCurIndex == mTouchIndex && HotelFinderApplication.isMapFullMode) || mApp.getBackPressedInterceptListener() != null)
                && mApp.getBackPressedInterceptListener() != null) {
            // Because the outer condition also requires an interceptor in its second operand, the
            // interceptor takes the back press whenever one is registered, whatever the page or
            // map mode; otherwise the default back handling runs.
            mApp.getBackPressedInterceptListener().handle();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPageSelected(int i) {
        super.onPageSelected(i);
        // Indices 0 to 2 match the pager order built in getPagerViewFragmentList; any other index
        // sends no event.
        switch (i) {
        case 0:
            UmengUtil.onEvent(HotelDetailActivity.this, "HotelDetail", "RoomPrice");
            break;
        case 1:
            UmengUtil.onEvent(HotelDetailActivity.this, "HotelDetail", "HotelOverview");
            break;
        case 2:
            UmengUtil.onEvent(HotelDetailActivity.this, "HotelDetail", "HotelReview");
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtil.onResume(HotelDetailActivity.this);
        // Re-reads the selected hotel from the application on each resume, so later menu actions
        // and callbacks use the current selection.
        mHotelItem = mApp.getSelectedHotelItem();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtil.onPause(HotelDetailActivity.this);
    }
}
