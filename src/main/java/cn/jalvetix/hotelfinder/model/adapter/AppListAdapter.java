/*
 * Shows the items of an AppAdapter as rows with a name, a description and a logo fetched through
 * the shared ImageLoader. getView reuses a recycled row, fills in the text, puts the default icon
 * in place and then requests the logo asynchronously.
 */
package cn.jalvetix.hotelfinder.model.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.ImageLoader;
import cn.jalvetix.hotelfinder.model.item.AppItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.AppAdapter;

public class AppListAdapter extends BaseAdapter {
	private static final String tag = "AppListAdapter";
	private Context mContext;
	private AppAdapter mAdapter;
	private ImageLoader mImageLoader;

	public AppListAdapter(Context context, AppAdapter adapter) {
		mContext = context;
		mAdapter = adapter;
		mImageLoader = ImageLoader.getInstance(mContext);

	}

	/**
	 * Swaps the source without calling notifyDataSetChanged.
	 */
	public void setData(AppAdapter adapter) {
		mAdapter = adapter;
	}

	@Override
	public int getCount() {
		// A missing AppAdapter gives an empty list instead of an error.
		return mAdapter != null ? mAdapter.size() : 0;
	}

	@Override
	public AppItem getItem(int position) {
		return mAdapter != null ? mAdapter.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
		Context.LAYOUT_INFLATER_SERVICE);	
			
			view = inflater.inflate(R.layout.main_app_item, null);
		}
	
		final AppItem item = getItem(position);

		// name
		TextView textView = (TextView) view.findViewById(R.id.app_name);
		textView.setText(item.getName());

		// desc
		textView = (TextView) view.findViewById(R.id.app_desc);
		textView.setText(item.getDesc());
		
		// logo
		ImageView image = (ImageView) view.findViewById(R.id.app_picture);
		// The default icon is set first so that a recycled row does not keep the previous app's
		// logo while the new one loads.
		image.setImageResource(R.drawable.more_app_default_icon);
        
		// The tag records which URL this ImageView currently wants. The callback compares against
		// it because a recycled row may have been rebound to another app before its bitmap
		// arrives.
		image.setTag(item.getLogo());
		
		mImageLoader.imageLoader(item.getLogo(), image, image.getWidth(),
				image.getHeight(),
				new ImageLoader.OnImageCallBackListener() {
					@Override
					public void setImage(final String imageUrl,
							final View imageView, final Bitmap bitmap) {
						final ImageView iv = (ImageView) imageView;
						if (imageUrl.equals(iv.getTag())) {
							iv.setImageBitmap(bitmap);
						} 						
					}
				}, true);

		return view;
	}

}
