/*
 * Shows promotion banners from a PromotionAdapter in a list and marks each one as ended or new.
 * Each row first gets a placeholder, then DisplayUtils.showNetPicture loads the banner, and the
 * status badge reads per-promotion opened flags from private shared preferences. setData swaps the
 * source without notifying observers.
 */
package cn.jalvetix.hotelfinder.model.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.jalvetix.common.util.DisplayUtils;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.ImageLoader;
import cn.jalvetix.hotelfinder.model.item.PromotionItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.PromotionAdapter;

public class PromotionListAdapter extends BaseAdapter {
    private static final String TAG = "PromotionListAdapter";
    private Context mContext;
    private PromotionAdapter mAdapter;
    private ImageLoader mImageLoader;
    private SharedPreferences sp;

    /**
     * The context is kept for inflating rows, reading preferences and loading pictures.
     */
    public PromotionListAdapter(Context context, PromotionAdapter adapter) {
        mContext = context;
        mAdapter = adapter;
        // Maps promotion id to whether the promotion was opened.
        sp = mContext.getSharedPreferences("shared_pre_opened_promotions", Context.MODE_PRIVATE);
        mImageLoader = ImageLoader.getInstance(mContext);
    }

    public void setData(PromotionAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getCount() {
        return (mAdapter != null) ? mAdapter.size() : 0;
    }

    @Override
    public PromotionItem getItem(int position) {
        return (mAdapter != null) ? mAdapter.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.main_promotion_list_item, null);
        }
        PromotionItem item = getItem(position);

        ImageView mainView = (ImageView) view
                .findViewById(R.id.imageView_promotion_banner);
        // Set first so a recycled row does not keep showing the previous promotion's banner while
        // the new one loads.
        mainView.setImageResource(R.drawable.promotion_holder);

        // A null item leaves the row with just the placeholder and its status badge as it was.
        if (item != null) {
            DisplayUtils.showNetPicture(mainView, item.banner, mContext,false, null, this);
            // A promotion id that was never stored reads as not opened.
            boolean isOpend = sp.getBoolean(item.id, false);
            ImageView statusView = (ImageView) view
                    .findViewById(R.id.imageView_promotion_status_ended);
            // Badges appear only when the banner view carries a tag after showNetPicture: ended
            // shows the ended badge, otherwise a promotion not yet opened shows the new badge, and
            // any other case hides the badge.
            Object haveImg = mainView.getTag();
            if (item.getEnded()&& haveImg != null) {
                statusView.setImageResource(R.drawable.promotion_ended);
                statusView.setVisibility(ImageView.VISIBLE);
            } else {
                if (!isOpend && haveImg != null) {
                    statusView.setImageResource(R.drawable.promotion_new);
                    statusView.setVisibility(ImageView.VISIBLE);
                } else {
                    statusView.setVisibility(ImageView.GONE);
                }
            }
        }
        return view;
    }

}
