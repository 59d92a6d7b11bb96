/*
 * Draws hotels as price-labelled markers on an AMap map and a bubble for the tapped hotel. setData
 * copies hotels with nonzero coordinates into mGeoList and calls populate(), after which the
 * ItemizedOverlay base reads them back through size() and createItem(). draw() picks a marker
 * image per hotel from its availability and last-minute flags, writes the price over it, and draws
 * the focus bubble last when mSelected is set. onTap(int) sets the focus and mSelected. The next
 * map tap either lands in the bubble rectangle that drawFocusItem computed and is reported to the
 * listener, or clears the selection and goes to the base tap handling.
 */
package cn.jalvetix.hotelfinder.model.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.Display;
import android.view.WindowManager;

import cn.jalvetix.common.util.DisplayUtils;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.item.HotelItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelItemAdapter;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Projection;

import java.util.ArrayList;
import java.util.List;

public class HotelOverlay extends ItemizedOverlay<PoiOverlayItem> {
    
    private static final String TAG = HotelOverlay.class.getSimpleName();

    protected Context mContext;
    /**
     * Default marker passed to the base; draw and drawFocusItem also take their anchor offsets
     * from its bounds and intrinsic size, whichever image is actually drawn.
     */
    protected BitmapDrawable mMarker;
    protected Drawable mAvailAbleOrder;
    private Drawable mNoPrice ;
    private Drawable mSalePrice ;
    protected Drawable mTip;
    
    protected HotelItemAdapter mPoiAdapter;

    /**
     * Backing list for createItem and size; a position here is the index the base passes to
     * onTap(int).
     */
    protected List<PoiOverlayItem> mGeoList;
    protected OnClickOverlayListener mListener;

    protected int mLastFocus;
    /**
     * True from a marker tap until the next map tap; while true, draw paints the bubble for the
     * focused item.
     */
    protected boolean mSelected;
    /**
     * Bubble bounds, created on first use and rewritten by each drawFocusItem call, then
     * hit-tested by onTap(GeoPoint, MapView).
     */
    protected Rect mSelectRect;

    /**
     * Loads the no-price and sale backgrounds up front; draw casts them to BitmapDrawable to get
     * their bitmaps.
     */
    public HotelOverlay(Context context, BitmapDrawable marker) {
        super(marker);
        mContext = context;
        mMarker = marker;
        mPoiAdapter = new HotelItemAdapter();
        
        mNoPrice = context.getResources().getDrawable(R.drawable.price_null);        
        mSalePrice = context.getResources().getDrawable(R.drawable.price_sale);
        
        mGeoList = new ArrayList<PoiOverlayItem>();
        mTip = context.getResources().getDrawable(R.drawable.tip_bg);
    }

    /**
     * Shows the currency-null string when the price is empty; otherwise shows the currency mark
     * plus the trimmed price.
     */
    protected String getDisplayText(PoiOverlayItem item) {
    	HotelItem hotelItem = item.getData();
        String s =  hotelItem.getPrice();
        // For example, a price of " 328 " becomes the currency mark followed by "328".
        if (StringUtils.isTextEmpty(s)) {
        	s = mContext.getString(R.string.common_currency_null);
        } else {
        	s = mContext.getString(R.string.common_currency_mark) + s.trim();
        }
        return s;
    }

    @Override
    protected PoiOverlayItem createItem(int i) {
        // Called by the base during populate(), once for each index below size().
        return mGeoList.get(i);
    }

    @Override
    public int size() {
        return mGeoList.size();
    }

    /**
     * The type parameter named HotelItem is a type variable, not the model class. fromListView is
     * true when a marker was tapped and false when the bubble was tapped.
     */
    public interface OnClickOverlayListener<HotelItem> {
        public void onClickItem(GeoPoint point, HotelItem item, boolean fromListView);
    }

    public void setOnClickItemListener(OnClickOverlayListener l) {
        mListener = l;
    }

    /**
     * Converts the string coordinates to microdegrees, so a latitude of 39.9 becomes 39900000. A
     * null coordinate or a parse exception leaves the list unchanged and returns false.
     */
    protected boolean add(HotelItem poi, int i) {
        boolean result = false;
        try {        
        	String lonStr = poi.getLongitude();
        	String latStr = poi.getLatitude();
        	if (lonStr != null && latStr != null) {
	            double lon = Double.valueOf(poi.getLongitude());
	            double lat = Double.valueOf(poi.getLatitude());
	            GeoPoint p = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	            PoiOverlayItem item = new PoiOverlayItem(p, poi);
	            mGeoList.add(item);
	            result = true;
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return result;
    }

    /**
     * Clears the items and the selection first, so no stale bubble is drawn. With null data the
     * list stays empty and the previous adapter is kept. Hotels with a zero latitude or longitude
     * are skipped. populate() must run after the adds so the base picks up the new count.
     */
    public void setData(HotelItemAdapter data) {
        mGeoList.clear();
        mSelected = false;
        if (data != null) {
            mPoiAdapter = data;
            int size = mPoiAdapter.size();
            List<HotelItem> d = mPoiAdapter.getList();
            for (int i = 0; i < size; i++) {
            	HotelItem item = d.get(i);
        		LogUtils.w(TAG, "setData() -- item.getName is " + item.getName());
        		LogUtils.w(TAG, "setData() -- item.getLatitude is " + item.getLatAsDouble());
        		LogUtils.w(TAG, "setData() -- item.getLongitude is " + item.getLonAsDouble());
            	if (item.getLatAsDouble() != 0 && item.getLonAsDouble() != 0) {
            		add(d.get(i), i);
            	}
            }
            populate();
        }
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The shadow pass only re-anchors the marker and draws nothing.
        if (shadow) {
            boundCenterBottom(mMarker);
        } else {
        	/**
        	 * font: 14dp, margin-top: 6dp
        	 */

            Projection projection = mapView.getProjection();

            // draw marker and price text for every item
            int size = size();
            for (int i = 0; i < size; i++) {
                
                PoiOverlayItem item = this.getItem(i);
                HotelItem data = item.getData();
                
                //set background color or image
                BitmapDrawable imgStyle;
                // Room availability "N" takes precedence over last-minute "Y". Any other
                // combination uses the default marker.
                if (data.getRoomAvai() != null && data.getRoomAvai().equals("N")) {
                	imgStyle = (BitmapDrawable) mNoPrice;
                } else if (data.getLastMinute() != null && data.getLastMinute().equals("Y")) {
                	imgStyle = (BitmapDrawable) mSalePrice;
                } else {
                	imgStyle = mMarker;
                }
                
                
                // Only the exact string "0" is skipped here; setData has already dropped items
                // whose latitude parses to zero.
                if(!data.getLatitude().equals("0")){
                

                // draw text for every item
                String text;
                // getDisplayText is called twice; "---" is shown only if it returns empty text.
                if (StringUtils.isTextEmpty(getDisplayText(item))) {
                    text = "---";
                } else {
                    text = getDisplayText(item);
                }
                int price_color = Color.WHITE;
                Point point = projection.toPixels(item.getPoint(), null);
                // math section to locate point on screen w/ proper offset
                boundCenterBottom(mMarker);

                // After boundCenterBottom, half the width and the full height place the bitmap's
                // bottom-centre on the projected point.
                Rect markerBounds = mMarker.getBounds();
                int offsetMarkerX = markerBounds.width() / 2; 
                int offsetMarkerY = markerBounds.height(); 

                
                // draw marker
                canvas.drawBitmap(
                	imgStyle.getBitmap(),
                    point.x - offsetMarkerX,
                    point.y - offsetMarkerY,                  
                    null);
                
                // draw text
                TextPaint pt = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                pt.setColor(price_color);
                pt.setTextSize(DisplayUtils.dp2pix(mContext, 14));
                pt.setTextAlign(Paint.Align.CENTER);
                Paint.FontMetrics fm = pt.getFontMetrics();
                // Centres the text in a line of height descent minus top, measured down from the
                // image top. Example with top -30, ascent -26, descent 7: line_h is 37, the text
                // height is 33, half the gap is 2, and subtracting the ascent puts the baseline 28
                // px below the image top.
                double line_h = Math.ceil(fm.descent - fm.top);         
                int drawX = point.x;
                int drawY = (int) (point.y - imgStyle.getIntrinsicHeight() + (double)(line_h - (fm.descent - fm.ascent)) / (double)2 - fm.ascent);
                canvas.drawText(text, drawX, drawY, pt);
                }
            }

            // draw focus at the end
            PoiOverlayItem item = getFocus();
            // Painted after all markers so the bubble sits on top of them.
            if (item != null && mSelected) {
                Point point = projection.toPixels(item.getPoint(), null);
                drawFocusItem(item, point, canvas);
            }
        }
    }

    /**
     * Sizes the bubble from the title: the width is twice the padding plus the measured title
     * width plus margin_right, and the height is twice the padding plus the title and snippet line
     * heights. It is placed above the marker and shifted right by a quarter of the marker width.
     */
    protected void drawFocusItem(PoiOverlayItem item, Point point, Canvas canvas) {
        /**
         * padding: 8dp, title: 20dp, desc: 10dp
         */

        if (mSelectRect == null) {
        	mSelectRect = new Rect();
        }

		// To get the screen size

		WindowManager wm = (WindowManager) mContext.
		    getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		// To get the relative size

		int padding = DisplayUtils.dp2pix(mContext, 8);
		int textSize = DisplayUtils.dp2pix(mContext, 20);
		int textSize_address = DisplayUtils.dp2pix(mContext, 10);

		int margin_right = DisplayUtils.dp2pix(mContext, 8);
		int tip_frame_bottom_height = DisplayUtils.dp2pix(mContext, 8);

		// To init text

		Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		titlePaint.setColor(Color.WHITE);
		titlePaint.setTextSize(textSize);
		titlePaint.setTextAlign(Paint.Align.LEFT);

		Paint snippetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		snippetPaint.setColor(Color.rgb(148,206,245));
		snippetPaint.setTextSize(textSize_address);
		snippetPaint.setTextAlign(Paint.Align.LEFT);

		// No icon is drawn in the bubble

		int iconWidth = 0;
		int iconHeight = 0;

		// To get text parameters

		int maxTextWidth = display.getWidth() - DisplayUtils.dp2pix(mContext, 40);
		int textWidth = maxTextWidth - padding*2 - iconWidth;
		int titleHeight = titlePaint.getFontMetricsInt().descent - titlePaint.getFontMetricsInt().ascent;
		int snippetHeight = snippetPaint.getFontMetricsInt().descent - snippetPaint.getFontMetricsInt().ascent;
		float[] gMeasuredWidth = new float[1];
		// breakText returns how many leading characters fit and stores their measured width in
		// gMeasuredWidth[0].
		int n = titlePaint.breakText(item.getTitle(), true, textWidth,	gMeasuredWidth);
		int act_text_w = (int) gMeasuredWidth[0];

		// To get the actual rectangle's width and height

		int actual_w = padding * 2 + act_text_w + margin_right;
		int actual_h = padding * 2;
		if (iconHeight > (titleHeight+snippetHeight)) {
			actual_h = actual_h + iconHeight;
		} else {
			actual_h = actual_h + (titleHeight+snippetHeight);
		}

		mSelectRect.left = point.x - actual_w / 2
				+ mMarker.getIntrinsicWidth() / 4;
		mSelectRect.right = mSelectRect.left + actual_w;
		mSelectRect.top =
		point.y - actual_h - tip_frame_bottom_height -mMarker.getIntrinsicHeight();
		mSelectRect.bottom = point.y - mMarker.getIntrinsicHeight();

		String s = item.getTitle();
		// When the title does not fit, n - 1 characters are kept and "..." is appended. For
		// example, n = 10 keeps 9 characters.
		if (n < s.length()) {
			s = item.getTitle().substring(0, n - 1);
			s = s + "...";
		}
		mTip.setBounds(mSelectRect);
		// 0xDF is 223 of 255, so the tip background is slightly see-through.
		mTip.setAlpha(0xDF);
		mTip.draw(canvas);

		/**
		 * draw bubble's text
		 * 
		 * x : padding + left y: padding + top + line(a)
		 */

		int orignal_y = mSelectRect.top;
		int x = mSelectRect.left + padding ;
		int y = orignal_y+ padding;

		x = mSelectRect.left + padding + iconWidth;
		// Without an icon, (actual_h - titleHeight - snippetHeight) / 2 equals the padding, so the
		// title line starts one padding below the top; subtracting the ascent turns that line top
		// into a baseline.
		y = (actual_h - titleHeight-snippetHeight)/2  + orignal_y - titlePaint.getFontMetricsInt().ascent ;
		canvas.drawText(s, x, y, titlePaint);
				
		// draw text2	

		s = item.getSnippet();
		// The snippet is cut to the bubble's inner width, which comes from the title, so a snippet
		// wider than the title gets truncated.
		n = snippetPaint.breakText(item.getSnippet(), true, mSelectRect.right	- mSelectRect.left - padding * 2, gMeasuredWidth);
		if (n < s.length()) {
			s = item.getSnippet().substring(0, n - 1);
			s = s + "...";
		}

		x = mSelectRect.left + padding + iconWidth;
		// Places the snippet line so its bottom sits one padding above the bubble bottom.
		y = actual_h - snippetHeight - padding + orignal_y - snippetPaint.getFontMetricsInt().ascent ;
        
		canvas.drawText(s, x, y, snippetPaint);
}

    @Override
    protected boolean onTap(int i) {
        mSelected = true;
        setFocus(mGeoList.get(i));
        mLastFocus = i;
        if (mListener != null) {
            mListener.onClickItem(mGeoList.get(i).getPoint(), mGeoList.get(i).getData(),
                    true);
        }
        return true;
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        // A tap inside the visible bubble reports the focused hotel with fromListView false and
        // hides the bubble. Any other tap hides the bubble and defers to the base, which may call
        // onTap(int) for a marker hit. Exceptions from the base are printed and the tap is treated
        // as not handled.
        if (mSelected) {
            Point point = mapView.getProjection().toPixels(p, null);
            if (mSelectRect.contains(point.x, point.y) && mListener != null) {
                mListener.onClickItem(p, getFocus().getData(), false);
                mSelected = false;
                return true;
            }
            mSelected = false;
        }

        boolean r = false;
        try {
            r = super.onTap(p, mapView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }
}
