/*
 * Fetches the list of promotions, parses the XML reply and lists the entries; tapping one marks it
 * as opened and opens the detail screen. getPromotionList sends the request through a simple
 * service, with this activity as both the parse listener and the download listener. onDataParse
 * builds mAdapter from the reply and returns "Success" or null. onHttpDownLoadDone then shows
 * either the list or the empty-state text. The opened marks live in a private SharedPreferences
 * file keyed by promotion id, and the tapped item reaches the detail screen through
 * HotelFinderApplication rather than the intent.
 */
package cn.jalvetix.hotelfinder.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.common.util.DisplayUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.common.util.UmengUtil;
import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.adapter.PromotionListAdapter;
import cn.jalvetix.hotelfinder.model.item.PromotionItem;
import cn.jalvetix.hotelfinder.model.param.HFPromotionParams;
import cn.jalvetix.hotelfinder.model.parser.MTPromotionParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.PromotionAdapter;
import cn.jalvetix.hotelfinder.service.BasicSimpleService;
import cn.jalvetix.hotelfinder.service.IService;
import cn.jalvetix.hotelfinder.service.ServiceFactory;

import com.amap.mapapi.core.GeoPoint;

public class PromotionListActivity extends BaseActivity implements
        NetworkManager.OnDataParseListener, NetworkManager.OnHttpDownloadListener,
        AdapterView.OnItemClickListener
{
    
    /**
     * This is the name of the preferences file, not a key inside it; each entry in the file maps a
     * promotion id to true once that promotion is tapped.
     */
    public static final String KEY_SHARED_PRE_OPENED_PROMOTIONS = "shared_pre_opened_promotions";

    private HotelFinderApplication mApp;

    private TextView mNoPromotionContent;

    private ListView mListView;

    private PromotionListAdapter mListAdapter;

    private BasicSimpleService mPromotionService;

    private PromotionAdapter mAdapter;
    
    private SharedPreferences sp;

    public static void launch (Context context)
    {

        Intent intent = new Intent(context, PromotionListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_promotion_list_activity);
        
        mApp = (HotelFinderApplication)getApplication();
        
        sp = getSharedPreferences(KEY_SHARED_PRE_OPENED_PROMOTIONS, MODE_PRIVATE);
        
        DisplayUtils.clearNetPicRequestHistory();
        initView();

        getPromotionList();
    }
    
    @Override
    protected void onResume ()
    {

        // The adapter stays null until the first successful download, so the redraw is guarded.
        if(mListAdapter != null){
            mListAdapter.notifyDataSetChanged();
        }
        super.onResume();
        
        UmengUtil.onResume(this);
    }

    
    @Override
    protected void onPause()
    {
        
        super.onPause();
        
        UmengUtil.onPause( this );
    }
    

    private void initView ()
    {

        setTitle(getString(R.string.common_promotion));
        
        mNoPromotionContent = (TextView)findViewById(R.id.textView_no_promotion_detail);

        mListView = (ListView)findViewById(R.id.listView_promotion_list);

        mListView.setOnItemClickListener(this);
    }

    private void getPromotionList ()
    {

        // The dialog is closed in onHttpDownLoadDone, whatever the result.
        showLoadingDialog();

        // The service is created once and reused for later requests.
        if (mPromotionService == null)
        {
            mPromotionService = (BasicSimpleService)ServiceFactory.instance().createService(IService.SIMPLE);
        }

        HFPromotionParams params = new HFPromotionParams();

        // The task id returned here is not kept, so every reply reaching the callbacks is treated
        // as the promotion list.
        mPromotionService.getDataFromService(params, this, this);
    }

    @Override
    public void onHttpDownLoadDone (int taskId, String result)
    {

        endLoadingDialog();

        // Any value other than "Success", including the null that onDataParse returns after a
        // parse exception, shows the empty-state text.
        if ("Success".equals(result))
        {
            showPromotionDetail();
        }
        else
        {

            mNoPromotionContent.setVisibility(View.VISIBLE);

            mListView.setVisibility(View.GONE);
        }

    }

    @Override
    public String onDataParse (int id, String respondText)
    {

        // A fresh adapter is built for each reply so entries from an earlier one don't mix in;
        // after a failed parse the null result keeps it from being shown.
        mAdapter = new PromotionAdapter();
        String result = null;
        try
        {
            Xml.parse(respondText, new MTPromotionParser(mAdapter));
            result = "Success";
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    private void showPromotionDetail ()
    {

        // A valid but empty reply also takes the empty-state branch.
        if (mAdapter != null && mAdapter.size () > 0)
        {

            mListAdapter = new PromotionListAdapter(this, mAdapter);
            mListView.setAdapter(mListAdapter);
            mListAdapter.notifyDataSetChanged();

            mListView.setVisibility(View.VISIBLE);

            mNoPromotionContent.setVisibility(View.GONE);
        }
        else
        {

            mNoPromotionContent.setVisibility(View.VISIBLE);

            mListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id)
    {

        // The item is the adapter's own object, so the link rewrite below is seen by the list and
        // by the detail screen.
        PromotionListAdapter adapter = (PromotionListAdapter)parent.getAdapter();

        PromotionItem item = adapter.getItem(position);

        if (item != null)
        {

            UmengUtil.onEvent(this, "MainView_title_rightButton");
            //点击之后添加到缓存里
            SharedPreferences.Editor ed = sp.edit();
            // commit() writes synchronously, so the opened mark is stored before the detail screen
            // starts.
            ed.putBoolean(item.id, true);
            ed.commit();
            
            String link = item.link;
            // 补充要某外部链接传递的参数
            if( !StringUtils.isTextEmpty( link ) && link.contains( "yaochufa" ) && mHFApplication.getLocationGeoPoint() != null )
            {
                // 这里判断一下如果用的是要出发的链接
                // 那么把当前位置信息传递进去
                GeoPoint locationPoint = mHFApplication.getLocationGeoPoint();
                // GeoPoint holds microdegrees; dividing by 1e6 gives degrees, for example 39904200
                // becomes 39.9042. Without a location fix, or when the substring test fails, the
                // link is left unchanged.
                double latitude = locationPoint.getLatitudeE6() / 1e6;
                double longitude = locationPoint.getLongitudeE6() / 1e6;
                // This rewrites the item held by the list adapter, so the parameters of an earlier
                // tap are taken off before the current ones are appended.
                StringBuilder linkBuilder = new StringBuilder( link.replaceFirst( "[?&]lat=[^?&]*&long=[^?&]*$", "" ) );
                // The parameters start the query string with "?", or join one the link has with "&".
                linkBuilder.append( linkBuilder.indexOf( "?" ) < 0 ? "?" : "&" ).append( "lat=" ).append( latitude ).append( "&" ).append( "long=" ).append( longitude );
                item.link = linkBuilder.toString();
            }
            // This must come before launch, because PromotionDetailActivity reads the item from
            // the application in onCreate.
            mApp.setSelectedPromotionDetail(item);

            PromotionDetailActivity.launch(this);
        }
    }
}
