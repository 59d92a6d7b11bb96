/*
 * Downloads hotel reviews as XML and parses them into this service's HotelReviewAdapter, returning
 * "Success" only for the latest task.
 */
package cn.jalvetix.hotelfinder.service;

import android.util.Xml;

import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.item.HotelReviewItem;
import cn.jalvetix.hotelfinder.model.param.HFHttpParam;
import cn.jalvetix.hotelfinder.model.parser.HotelReviewListParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelReviewAdapter;

import org.xml.sax.SAXException;

public abstract class HotelReviewService extends
        BasicService<HotelReviewItem, HotelReviewAdapter> {

    public HotelReviewService() {
        super();
        adapter = new HotelReviewAdapter();
    }

    @Override
    public int getDataFromService(HFHttpParam httpParam,
            NetworkManager.OnHttpDownloadListener httpListener,
            NetworkManager.OnDataParseListener parseListener) {
        // The parseListener argument is ignored; this service always handles the parse callback
        // itself.
        mDownloadTaskID = NetworkManager.instance().getXML(NetworkManager.getTask(httpParam, httpListener, this));
        return mDownloadTaskID;
    }

    @Override
    public String onDataParse(int requestCode, String data) {
        // Only the most recent task id is parsed. Older callbacks, and a SAX error, return null.
        if (requestCode == mDownloadTaskID) {
            try {
                Xml.parse(data,
                        new HotelReviewListParser(this.adapter));
                return "Success";
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
