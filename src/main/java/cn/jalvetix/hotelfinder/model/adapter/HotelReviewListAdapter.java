/*
 * Renders hotel reviews as rows showing the commenter, the review date and combined review text.
 * setData and the constructor store the given collection by reference, with no copy. getView looks
 * up its child views again on every call, since it caches no holder. DisplayFormat masks
 * phone-like user names, pulls the date out with a regex and joins the positive, negative and
 * custom text.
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
import cn.jalvetix.hotelfinder.model.item.HotelReviewItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelReviewAdapter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HotelReviewListAdapter extends BaseAdapter {

    private Context mContext;
    private HotelReviewAdapter adapter;
    
    private DisplayFormat mDisplayFormat;
    
    public HotelReviewListAdapter(HotelReviewAdapter adapter, Context context){
        this.adapter = adapter;
        mContext = context;
        
        mDisplayFormat = new DisplayFormat();
    }
    
    public void setData(HotelReviewAdapter adapter){
        this.adapter = adapter;
    }
    
    @Override
    public int getCount() {
        
        int result = 0;
        if (adapter != null){
            result = adapter.size();
        }
        return result;
    }

    /**
     * Returns null only when there is no data; unlike the hotel list, an empty collection still
     * goes to get.
     */
    @Override
    public HotelReviewItem getItem(int position) {
        
        HotelReviewItem result = null;
        if (adapter != null){
            result = adapter.get(position);
        }
        
        return result;
    }

    @Override
    public long getItemId(int position) {
        
        // Every row reports id 0.
        return 0;
    }

    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        View result = null;
        
        HotelReviewItem item = getItem(position);
        
        //Find the View
        result = convertView;
        // A row is inflated only when there is no convertView to reuse.
        if (result == null){
            LayoutInflater inflater = LayoutInflater.from(mContext);
            result = inflater.inflate(R.layout.hotel_review_item, null);
        }
        
        //Initial contents.
        
        TextView userNumText = (TextView)result.findViewById(R.id.user_num);
        userNumText.setText(mDisplayFormat.formatCommenter(item.getUserName()));
        
        TextView reviewDateText = (TextView)result.findViewById(R.id.review_date);
        reviewDateText.setText(mDisplayFormat.formatDate(item.getEntryDatetime()));
        
        TextView reviewContentText = (TextView)result.findViewById(R.id.review_content);
        
        reviewContentText.setText(mDisplayFormat.formatContent(item));
        
        return result;
    }


    private class DisplayFormat{
        /**
         * Matches the first run of 1-4 digits, a dash, 1-2 digits, a dash, 1-2 digits; find()
         * takes it from anywhere, so "12-3-4 extra" yields "12-3-4".
         */
        private static final String REVIEW_DATE_FORMAT_PATTERN = "\\d{1,4}-\\d{1,2}-\\d{1,2}";
        
        private Pattern mPattern = Pattern.compile(REVIEW_DATE_FORMAT_PATTERN);
        
        private String formatCommenter(String userName){
            
            if (StringUtils.isTextEmpty(userName)){
                userName = "";
            } else {
                // A result of 0 from isMoPhone triggers masking. The first 3 and last 4 characters
                // are kept and every other character becomes "*"; an 11-character number gives 3
                // kept, 4 stars, 4 kept.
                if (StringUtils.isMoPhone(userName) == 0){
                    // mask the middle digits of a phone number
                    int userNameLength = userName.length();
                    String preStr = userName.substring(0, 3);
                    String postStr = userName.substring(userName.length() - 4);
                    StringBuilder starBuilder = new StringBuilder();
                    for (int i = 0; i < userNameLength - 7; i++){
                        starBuilder.append("*");
                    }
                    StringBuilder totalText = new StringBuilder();
                    totalText.append(preStr).append(starBuilder).append(postStr);
                    userName = totalText.toString();
                }
            }
            return userName;
        }
        
        private String formatDate(String entryDatetime){
            
            String result = null;
            
            // Both an empty input and a string with no match return null, which is then set on the
            // date view.
            if (StringUtils.isTextEmpty(entryDatetime)){
                result = null;
            } else {
                Matcher matcher = mPattern.matcher(entryDatetime);
                if (matcher.find()){
                    result = matcher.group();
                }
            }
            return result;
        }
        
        /**
         * Positive, negative and custom text are appended in that order, each only when non-empty.
         * The negative and custom parts are preceded by a newline whether or not an earlier part
         * was added. The positive and negative parts carry a fixed label.
         */
        private String formatContent(HotelReviewItem item){
            
            StringBuilder contentBuilder = new StringBuilder();
            
            if (!StringUtils.isTextEmpty(item.getPositiveContent())){
                contentBuilder.append("赞一个:").append(item.getPositiveContent());
            }
            
            if (!StringUtils.isTextEmpty(item.getNegativeContent())){
                contentBuilder.append("\n").append("吐个槽:").append(item.getNegativeContent());
            }
            
            if (!StringUtils.isTextEmpty(item.getCusomContent())){
                contentBuilder.append("\n").append(item.getCusomContent());
            }
            
            return contentBuilder.toString();
        }
    }
    
}
