/*
 * Basic response adapter carrying one Arguments object, null until setArguments stores one, and
 * returned unchanged by getArguments.
 */
package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.hotelfinder.model.item.Arguments;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.DefaultBasicAdapter;

public class HotelPaymentCreateAdapter extends DefaultBasicAdapter {

    private Arguments mArguments;

    public Arguments getArguments() {
        return mArguments;
    }

    public void setArguments(Arguments arguments) {
        mArguments = arguments;
    }

}
