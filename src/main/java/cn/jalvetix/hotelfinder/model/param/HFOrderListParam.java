/*
 * Builds a user order list request in three forms: uid only, uid with preformatted date strings,
 * or uid with Date bounds. Statuses are joined into a comma-separated list of abbreviations, which
 * is sent only when the list is not empty.
 */
package cn.jalvetix.hotelfinder.model.param;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.HotelOrderStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HFOrderListParam extends HFHttpParam {

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    
    private static final String VALUE_TYPE = "user_orders";
    
    private static final String KEY_ORDER_DATE_FROM = "date_from";
    private static final String KEY_ORDER_DATE_TO = "date_to";
    private static final String KEY_ORDER_STATUS = "status";
	
    public HFOrderListParam(String userId){
        super();
        setParam(KEY_UID, userId);
        setParam(KEY_TYPE, VALUE_TYPE);
    }
    
    /**
     * The string dates are sent as given, without the null check that the Date variant applies.
     */
    public HFOrderListParam(String userId, String fromDate, String toDate, List<HotelOrderStatus> statusList){
        super();
        setParam(KEY_UID, userId);
        setParam(KEY_TYPE, VALUE_TYPE);
        
        setParam(KEY_ORDER_DATE_FROM, fromDate);
        setParam(KEY_ORDER_DATE_TO, toDate);

        String statuses = createStatusDescription(statusList);
        if(!StringUtils.isTextEmpty(statuses)){
            setParam(KEY_ORDER_STATUS, statuses);
        }
    }
    
    public HFOrderListParam(String userId, Date fromDate, Date toDate, List<HotelOrderStatus> statusList){
        super();
        setParam(KEY_UID, userId);
        setParam(KEY_TYPE, VALUE_TYPE);
        
        // Date bounds are sent only as a pair; if either one is null, neither is sent.
        if(fromDate != null && toDate != null){
            String dateFrom = createDateDescription(fromDate);
            setParam(KEY_ORDER_DATE_FROM, dateFrom);
            String dateTo = createDateDescription(toDate);
            setParam(KEY_ORDER_DATE_TO, dateTo);
        }
        
        String statuses = createStatusDescription(statusList);
        if(!StringUtils.isTextEmpty(statuses)){
            setParam(KEY_ORDER_STATUS, statuses);
        }
    }

    private String createDateDescription(Date date){
        // A new SimpleDateFormat is made on each call, so no instance of that non-thread-safe
        // class is shared. The default time zone decides which calendar day a Date maps to.
        SimpleDateFormat dataFormat = new SimpleDateFormat(DATE_FORMAT);

        return dataFormat.format(date);
    }

    /**
     * Returns null for a null or empty list. For example, statuses whose abbreviations are A, B
     * and C give "A,B,C".
     */
    private String createStatusDescription(List<HotelOrderStatus> statusList){
        String result = null;
        if(statusList != null && !statusList.isEmpty()){
            StringBuilder builder = new StringBuilder();

            // The first flag drops the comma before the first entry, so the result has no leading
            // or trailing separator.
            boolean first = true;
            for(HotelOrderStatus status : statusList){
                if(first){
                    builder.append(status.getAbbriviation());
                }else{
                    builder.append(",");
                    builder.append(status.getAbbriviation());
                }
                first = false;
            }

            result = builder.toString();
        }

        return result;
    }
}
