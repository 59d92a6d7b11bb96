/*
 * Binds room rate entries, read through a HotelRoomItemAdapter, to list rows showing the room type
 * with its meal plan, the price, service info, the refund and an availability badge. getView takes
 * each entry from getItem, fills a recycled or newly inflated row, and hands all text layout to
 * the inner DisplayFormat, which reads string resources through the shared context. setData swaps
 * the source without notifying observers, so rows change only when getView runs again.
 */
package cn.jalvetix.hotelfinder.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.item.HotelRoomItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelRoomItemAdapter;

public class HotelRoomListAdapter extends BaseAdapter {

    private Context mContext;
    
    /**
     * Source of rows; it may be null, and then getCount reports 0 and getItem returns null.
     */
    private HotelRoomItemAdapter adapter;
    
    private DisplayFormat mDisplayFormat;
    
    public HotelRoomListAdapter(HotelRoomItemAdapter adapter, Context context) {
        this.adapter = adapter;
        mContext = context;
        mDisplayFormat = new DisplayFormat();
    }

    /**
     * Only replaces the source; notifyDataSetChanged is not called here, so the list shows the new
     * data only when its rows are next rebuilt.
     */
    public void setData(HotelRoomItemAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public int getCount() {
        return adapter != null ? adapter.size() : 0;
    }

    @Override
    public HotelRoomItem getItem(int position) {
        return adapter != null ? adapter.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotelRoomItem item = getItem(position);
        
        // Reuses a recycled row when the list offers one; otherwise inflates the layout without a
        // parent.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.hotelfinder_room_price_item, null);
        }
        
        TextView typeView = (TextView) view.findViewById(R.id.type);
        final String roomTypeDesc = StringUtils.getTrimedText(item.getRoom().getName());
        // Stays null when the entry has no rate, and formatRoomTypeDesc then leaves out the
        // brackets.
        String foodServiceDesc = null;
        if (item.getRate() != null) {
            foodServiceDesc = StringUtils.getTrimedText(item.getRate().getName());
        }
        typeView.setText(mDisplayFormat.formatRoomTypeDesc(roomTypeDesc, foodServiceDesc));
        
        TextView priceView = (TextView) view.findViewById(R.id.price);
        final String price = StringUtils.getTrimedText(item.getPrice());
        final String currentcySymbol = StringUtils.getTrimedText(item.getCurrencySymbol());
        // The sell unit is not trimmed; formatPrice compares it with "bed" to decide whether the
        // per-bed wording is shown.
        final String sellUnit = item.getRoom().getSellUnit();
        priceView.setText(StringUtils.getTrimedText(mDisplayFormat.formatPrice(price, currentcySymbol, sellUnit)));
        
        TextView infoView = (TextView) view.findViewById(R.id.info);
        infoView.setText(StringUtils.getTrimedText(item.getRoom().getService()));
        
        TextView refundView = (TextView) view.findViewById(R.id.refund);
        if (null == item.getRefund()) {//无退款，隐藏view
        	refundView.setVisibility(View.GONE);
        } else {
        	refundView.setVisibility(View.VISIBLE);
        	
        	// The refund amount is shown with the same trimmed currency symbol as the price.
        	final String refund = StringUtils.getTrimedText(item.getRefund());
            refundView.setText(mDisplayFormat.formatRefund(refund, currentcySymbol));
        }
        
        TextView fullImageView = (TextView) view.findViewById(R.id.room_full);
        final String roomAvail = item.getRoomAvail();
        // Any availability value other than "0" shows the full badge; only when it is exactly "0"
        // does the sale flag choose between the sale badge and an invisible badge that still keeps
        // its space.
        if (!roomAvail.equals("0")) {
            fullImageView.setBackgroundResource(R.drawable.full_image);
            fullImageView.setVisibility(View.VISIBLE);
        } else if (item.isSale()){
            fullImageView.setBackgroundResource(R.drawable.sale_image);
            fullImageView.setVisibility(View.VISIBLE);
        } else {
            fullImageView.setVisibility(View.INVISIBLE);
        }
        
        // Every row gets the same selector background, whatever its position.
        view.setBackgroundResource(R.drawable.hf_room_list_even_position_selector);
        
        return view;
    }

    /**
     * Inner, non-static class so its formatters can read resources through the adapter's mContext.
     */
    private class DisplayFormat {
        
        /**
         * With no currency symbol the price goes into a resource format string, picking the bed
         * variant for "bed"; otherwise symbol, a space and price are joined, e.g. "$" and "300"
         * give "$ 300", with the bed string appended when the sell unit is "bed".
         */
        private String formatPrice(String price, String currentcySymbol, String sellUnit) {
            StringBuilder strBuilder = new StringBuilder();
            if (StringUtils.isTextEmpty(currentcySymbol)) {
                if ("bed".equals(sellUnit)) {
                    strBuilder.append(mContext.getResources()
                            .getString(R.string.hotel_room_bed_price_desc, price)); 
                } else {
                    strBuilder.append(mContext.getResources()
                            .getString(R.string.hotel_room_price_desc, price));
                }
            } else {
                //如果最小售卖单位为床位则需要显示最小售卖单位，如果为房间则不显示
                if ("bed".equals(sellUnit)) {
                    strBuilder.append(currentcySymbol).append(" ").append(price)
                            .append(mContext.getString(R.string.hotel_room_bed));
                } else {
                   strBuilder.append(currentcySymbol).append(" ").append(price);
                }
            }
            return strBuilder.toString();
        }
        
        /**
         * Falls back to common_currency_mark when the symbol is empty, joins symbol and amount
         * with no space between, then wraps the result in hotel_refund_desc.
         */
        private String formatRefund(String refund, String currencySymbol) {
            currencySymbol = StringUtils.isTextEmpty(currencySymbol) 
                    ? mContext.getResources().getString(R.string.common_currency_mark) : currencySymbol;
            StringBuilder refundBuilder = new StringBuilder(currencySymbol);
            refundBuilder.append(refund);
            return mContext.getResources()
                    .getString(R.string.hotel_refund_desc, refundBuilder.toString());
        }
        
        /**
         * For example "Double" with "Breakfast" gives "Double(Breakfast)", while a null or empty
         * meal description gives just "Double".
         */
        private String formatRoomTypeDesc(String roomType, String foodService) {
            StringBuilder strBuilder = new StringBuilder(roomType);
            
            if (!StringUtils.isTextEmpty(foodService)) {
                strBuilder.append("(").append(foodService).append(")");
            }
            
            return strBuilder.toString();
        }
    }
}
