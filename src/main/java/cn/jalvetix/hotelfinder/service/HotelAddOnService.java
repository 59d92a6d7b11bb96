/*
 * Downloads extra per-hotel data into a HotelAddtionalInfoAdapter and copies it onto hotels held
 * in another ItemAdapter. getDataFromService starts the task with this service as parse listener.
 * onDataParse fills adapter when the request code matches the latest task id. mergeAddon then
 * pairs addon entries with target hotels by id and overwrites up to four text fields.
 */
package cn.jalvetix.hotelfinder.service;

import android.util.Xml;

import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.item.HotelItem;
import cn.jalvetix.hotelfinder.model.param.HFHttpParam;
import cn.jalvetix.hotelfinder.model.parser.HotelAddtionalInfoParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelAddtionalInfoAdapter;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.ItemAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public abstract class HotelAddOnService extends
        BasicService<HotelItem, HotelAddtionalInfoAdapter> {

    public HotelAddOnService() {
        super();
        adapter = new HotelAddtionalInfoAdapter();
    }

    @Override
    public int getDataFromService(HFHttpParam httpParam,
            NetworkManager.OnHttpDownloadListener httpListener,
            NetworkManager.OnDataParseListener parseListener) {
        mDownloadTaskID = NetworkManager.instance().getXML(NetworkManager.getTask(httpParam, httpListener, this));
        return mDownloadTaskID;
    }

    public void mergeAddon(HotelAddtionalInfoAdapter addon_adapter,
            ItemAdapter<HotelItem> adapter) {
        List<HotelItem> hotel_list = adapter == null ? null : adapter.getList();
        List<HotelItem> hotel_addon_list = addon_adapter == null ? null : addon_adapter.getList();
        // Merging is skipped entirely when either adapter or either list is null. An empty addon
        // list changes nothing.
        if (addon_adapter != null && hotel_addon_list != null
                && adapter != null && hotel_list != null) {
            for (HotelItem tmpHotel : addon_adapter.getList()) {
                // Addon entries with no hotel of equal id are ignored. If two addon entries share
                // an id, both are applied in order, so for each field the later non-null value
                // wins.
                HotelItem hotel = adapter.findItemById(tmpHotel.getId());
                if (hotel != null) {
                    // Each field is copied only when the addon value is non-null, and it is
                    // trimmed first; for example, a price of " 299 " becomes "299". A null leaves
                    // the hotel's current value untouched.
                    if (tmpHotel.getLastMinute() != null) {
                        hotel.setLastMinute(tmpHotel.getLastMinute().trim());
                    }
                    if (tmpHotel.getRecommend() != null) {
                        hotel.setRecommend(tmpHotel.getRecommend().trim());
                    }
                    if (tmpHotel.getRoomAvai() != null) {
                        hotel.setRoomAvai(tmpHotel.getRoomAvai().trim());
                    }
                    if (tmpHotel.getPrice() != null) {
                        hotel.setPrice(tmpHotel.getPrice().trim());
                    }
                }

            }
        }
    }

    public List<String> getAddOnHotelIds() {
        // Reads this service's own adapter, not a merge target, and requires its list to be
        // non-null.
        List<HotelItem> list = adapter.getList();

        // Returns ids in list order, one per item, duplicates included.
        List<String> ids = new ArrayList<String>(list.size());

        for (HotelItem item : list) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Override
    public String onDataParse(int requestCode, String data) {
        // Only a callback for the latest task id is parsed into adapter. Any other code, or a SAX
        // error, yields null.
        if (requestCode == mDownloadTaskID) {
            try {
                Xml.parse(data,
                        new HotelAddtionalInfoParser(this.adapter));
                return "Success";
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
