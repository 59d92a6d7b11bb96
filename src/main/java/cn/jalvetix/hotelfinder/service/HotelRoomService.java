/*
 * Downloads hotel rooms as XML into a HotelRoomItemAdapter and can swap in an empty adapter
 * between requests.
 */
package cn.jalvetix.hotelfinder.service;

import android.util.Xml;

import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.item.HotelRoomItem;
import cn.jalvetix.hotelfinder.model.param.HFHttpParam;
import cn.jalvetix.hotelfinder.model.parser.HotelRoomParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelRoomItemAdapter;

import org.xml.sax.SAXException;

public abstract class HotelRoomService extends BasicService<HotelRoomItem, HotelRoomItemAdapter> {

    public HotelRoomService() {
        super();
        adapter = new HotelRoomItemAdapter();
    }

    @Override
    public int getDataFromService(HFHttpParam httpParam,
            NetworkManager.OnHttpDownloadListener httpListener,
            NetworkManager.OnDataParseListener parseListener) {
        // Uses this as the parse listener regardless of the argument, and remembers the task id
        // for matching in onDataParse.
        mDownloadTaskID = NetworkManager.instance().getXML(NetworkManager.getTask(httpParam, httpListener, this));
        return mDownloadTaskID;
    }

    @Override
    public String onDataParse(int requestCode, String data) {
        // Callbacks whose id differs from the latest task are ignored and return null, as does a
        // SAX error.
        if (requestCode == mDownloadTaskID) {
            try {
                Xml.parse(data, new HotelRoomParser(this.adapter));
                return "Success";
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    public void resetAdapter(){
        // Later parses go into a new empty adapter. A list already returned by
        // getDownloadAdapterData still points at the old adapter and its rows.
        adapter = new HotelRoomItemAdapter();
    }
}
