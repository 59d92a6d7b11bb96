/*
 * Builds rows for a two-section order list, current orders and history orders, on top of
 * AbsOrderListAdapter, which holds the two lists, the context and the inflater. Both content
 * builders reuse the same layout and ViewHolder and differ only in text styles. Each row shows the
 * hotel name, stay dates, a status description, an average price and a divider. DisplayFormat
 * turns server dates into client format and turns non-zero prices into whole-number text. The
 * divider is hidden on the last item of whichever list the order belongs to.
 */
package cn.jalvetix.hotelfinder.model.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.HotelOrderStatus;
import cn.jalvetix.hotelfinder.model.item.NormalOrderItem;
import cn.jalvetix.hotelfinder.model.item.OrderItem;

import java.util.List;

public class HotelOrderListAdapter extends AbsOrderListAdapter<OrderItem>{

    private static final String TAG = HotelOrderListAdapter.class.getSimpleName();
    
    /**
     * Dates arrive in SERVER_DATE_PATTERN and are shown in CLIENT_DATE_PATTERN, so the dashes
     * become slashes.
     */
    private static final String CLIENT_DATE_PATTERN = "yyyy/MM/dd";
    private static final String SERVER_DATE_PATTERN = "yyyy-MM-dd";
    
    private DisplayFormat mDisplayFormat;
    
    /**
     * DisplayFormat's constructor reads mContext's resources, so it is created only after super
     * has run.
     */
    public HotelOrderListAdapter(List<OrderItem> currentOrderItems, 
            List<OrderItem> historyOrderItems, Context context) {
        super(currentOrderItems, historyOrderItems, context);
        
        mDisplayFormat = new DisplayFormat();
    }

    @Override
    protected View getCurrentContentView(OrderItem orderItem, View convertView,
            ViewGroup parent) {
        
        LogUtils.d(TAG, "getCurrentContentView() -- start");
        View result = null;
        
        // A recycled view is reused only if its id is this layout's root id; any other view handed
        // in is not an order row, so a fresh row is inflated.
        if (convertView == null){
            result = mLayoutInflater.inflate(R.layout.order_list_item, null);
        } else {
            int resourceId = convertView.getId();
            if (resourceId == R.id.hotel_order_list_item_content_root){
                result = convertView;
            } else {
                result = mLayoutInflater.inflate(R.layout.order_list_item, null);
            }
        }
        
        //Construct ViewHolder
        ViewHolder viewHolder = (ViewHolder)result.getTag();
        if (viewHolder == null){
            viewHolder = new ViewHolder();
            viewHolder.mHotelNameText = (TextView)result.findViewById(R.id.hotel_name_text);
            viewHolder.mStayTimeText = (TextView)result.findViewById(R.id.stay_time_text);
            viewHolder.mOrderStatusText = (TextView)result.findViewById(R.id.order_status_text);
            viewHolder.mPriceText = (TextView)result.findViewById(R.id.hotel_order_item_price);
            viewHolder.mDivider = result.findViewById(R.id.divider);
            LogUtils.d(TAG, "getCurrentContentView() -- viewHolder.mDivider is " + viewHolder.mDivider);
            
            result.setTag(viewHolder);
        }
        
        //Bind data
        viewHolder.mHotelNameText.setTextAppearance(mContext, R.style.order_list_item_current_normal_title);
        viewHolder.mHotelNameText.setText(orderItem.getHotelName());
        
        // Only normal orders carry check-in and check-out dates, so the cast is guarded by
        // isNormalOrder. A recycled row's dates are cleared first.
        viewHolder.mStayTimeText.setText("");
        if (orderItem.isNormalOrder()){
            NormalOrderItem normalOrderItem = (NormalOrderItem)orderItem;
            StringBuilder stayDateBuilder = new StringBuilder();
            stayDateBuilder.append(mDisplayFormat.formatDate(normalOrderItem.getCheckIn()))
                .append(" ").append("-").append(" ")
                .append(mDisplayFormat.formatDate(normalOrderItem.getCheckOut()));
            
            viewHolder.mStayTimeText.setTextAppearance(mContext, R.style.order_list_item_current_normal_text);
            viewHolder.mStayTimeText.setText(stayDateBuilder.toString());
        }
        
        // Maps the status abbreviation to a known status; when nothing matches, the status view is
        // left untouched.
        HotelOrderStatus orderStatus = HotelOrderStatus.getByAbbriviation(orderItem.getStatus());
        
        if (orderStatus != null){
            viewHolder.mOrderStatusText.setTextAppearance(mContext, R.style.order_list_item_current_normal_status);
            viewHolder.mOrderStatusText.setText(orderStatus.getDescription(mContext));
        }
        
        String rawPrice = orderItem.getPrice();
        
        // A price is shown only when formatPrice returns text, i.e. the raw price parses to a
        // non-zero number; otherwise a recycled row's price is cleared.
        viewHolder.mPriceText.setText("");
        if (!StringUtils.isTextEmpty(rawPrice)){
            String formatPrice = mDisplayFormat.formatPrice(rawPrice);
            if (!StringUtils.isTextEmpty(formatPrice)){
                viewHolder.mPriceText.setTextAppearance(mContext, R.style.order_list_item_current_normal_price);
                viewHolder.mPriceText.setText(formatPrice);
            }
        }
        
        // indexOf finds the first equal item. Only the last item hides its divider: with 3 orders,
        // index 2 equals size - 1, so the divider is GONE.
        int index = mCurrentOrderItems.indexOf(orderItem);
        LogUtils.d(TAG, "getCurrentContentView() -- index is " + index);
        if (index == (mCurrentOrderItems.size() - 1)){
            viewHolder.mDivider.setVisibility(View.GONE);
        } else {
            viewHolder.mDivider.setVisibility(View.VISIBLE);
        }
        
        return result;
    }

    /**
     * Mirrors getCurrentContentView with history styles and checks the divider against the history
     * list. A null convertView is inflated through LayoutInflater.from(mContext) rather than
     * mLayoutInflater.
     */
    @Override
    protected View getHistoryContentView(OrderItem orderItem, View convertView,
            ViewGroup parent) {
        View result = null;
        
        if (convertView == null){
            result = LayoutInflater.from(mContext).inflate(R.layout.order_list_item, null);
        } else {
            int resourceId = convertView.getId();
            if (resourceId == R.id.hotel_order_list_item_content_root){
                result = convertView;
            } else {
                result = mLayoutInflater.inflate(R.layout.order_list_item, null);
            }
        }
        
        //Construct ViewHolder
        ViewHolder viewHolder = (ViewHolder)result.getTag();
        if (viewHolder == null){
            viewHolder = new ViewHolder();
            viewHolder.mHotelNameText = (TextView)result.findViewById(R.id.hotel_name_text);
            viewHolder.mStayTimeText = (TextView)result.findViewById(R.id.stay_time_text);
            viewHolder.mOrderStatusText = (TextView)result.findViewById(R.id.order_status_text);
            viewHolder.mPriceText = (TextView)result.findViewById(R.id.hotel_order_item_price);
            viewHolder.mDivider = result.findViewById(R.id.divider);
            
            result.setTag(viewHolder);
        }
        
        //Bind data
        viewHolder.mHotelNameText.setTextAppearance(mContext, R.style.order_list_item_history_normal_title);
        viewHolder.mHotelNameText.setText(orderItem.getHotelName());
        
        if (orderItem.isNormalOrder()){
            NormalOrderItem normalOrderItem = (NormalOrderItem)orderItem;
            StringBuilder stayDateBuilder = new StringBuilder();
            
            LogUtils.d(TAG, "getHistoryContentView() -- checkIn is " + normalOrderItem.getCheckIn());
            LogUtils.d(TAG, "getHistoryContentView() -- checkOut is " + normalOrderItem.getCheckOut());
            
            stayDateBuilder.append(mDisplayFormat.formatDate(normalOrderItem.getCheckIn()))
                .append(" ").append("-").append(" ")
                .append(mDisplayFormat.formatDate(normalOrderItem.getCheckOut()));
            
            LogUtils.d(TAG, "getHistoryContentView() -- stayDateBuilder is " + stayDateBuilder.toString());
            viewHolder.mStayTimeText.setTextAppearance(mContext, R.style.order_list_item_history_normal_text);
            viewHolder.mStayTimeText.setText(stayDateBuilder.toString());
        }
        
        // As in the current section, an unknown status abbreviation leaves the status text
        // untouched.
        HotelOrderStatus orderStatus = HotelOrderStatus.getByAbbriviation(orderItem.getStatus());
        
        if (orderStatus != null){
            viewHolder.mOrderStatusText.setTextAppearance(mContext, R.style.order_list_item_history_normal_status);
            viewHolder.mOrderStatusText.setText(orderStatus.getDescription(mContext));
        }
        
        String rawPrice = orderItem.getPrice();
        
        LogUtils.d(TAG, "getHistoryContentView() -- price is " + rawPrice);
        viewHolder.mPriceText.setText("");
        if (!StringUtils.isTextEmpty(rawPrice)){
            String formatPrice = mDisplayFormat.formatPrice(rawPrice);
            LogUtils.d(TAG, "getHistoryContentView() -- formatPrice is " + formatPrice);
            if (!StringUtils.isTextEmpty(formatPrice)){
                LogUtils.d(TAG, "getHistoryContentView() -- formatPrice is not null");
                viewHolder.mPriceText.setTextAppearance(mContext, R.style.order_list_item_history_normal_price);
                viewHolder.mPriceText.setText(formatPrice);
            }
        }
        
        // The divider rule matches the current section, but the position is looked up in the
        // history list.
        int index = mHistoryOrderItems.indexOf(orderItem);
        LogUtils.d(TAG, "getCurrentContentView() -- index is " + index);
        if (index == (mHistoryOrderItems.size() - 1)){
            viewHolder.mDivider.setVisibility(View.GONE);
        } else {
            viewHolder.mDivider.setVisibility(View.VISIBLE);
        }
        
        return result;
    }

    /**
     * Caches a row's child views in its tag; both content builders fill the same holder type,
     * since they share the layout.
     */
    private class ViewHolder{
        private TextView mHotelNameText;
        private TextView mStayTimeText;
        private TextView mOrderStatusText;
        private TextView mPriceText;
        private View mDivider;
    }
    
    private class DisplayFormat{
        private Resources mResources;
        
        public DisplayFormat(){
            mResources = mContext.getResources();
        }
        
        /**
         * Returns null for an empty price, an unparsable price or a price that is exactly 0.
         * Otherwise the int cast drops the fraction: "199.9" gives 199, and "0.4" gives 0, which
         * is still shown. Values beyond the int range saturate at Integer.MAX_VALUE or MIN_VALUE.
         */
        private String formatPrice(String avgCost) {

            String formatPrice = null;

            if (!StringUtils.isTextEmpty(avgCost)) {
                double priceDouble = 0;
                try {
                    priceDouble = Double.parseDouble(avgCost);
                    if (priceDouble == 0){
                        return formatPrice;
                    }
                } catch (NumberFormatException e) {
                    return formatPrice;
                }
                int priceEntity = (int) priceDouble;
                String priceString = Integer.toString(priceEntity);
                formatPrice = mResources.getString(R.string.text_average_price, priceString);
            }
            
            return formatPrice;
        }
        
        /**
         * Delegates to StringUtils.convertDate, so how malformed input is handled is decided
         * there.
         */
        private String formatDate(String originDate){
            return StringUtils.convertDate(originDate, SERVER_DATE_PATTERN, CLIENT_DATE_PATTERN);            
        }
    }
}
