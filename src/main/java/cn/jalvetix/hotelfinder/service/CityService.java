/*
 * Downloads the city list as XML and parses it into this service's own CityAdapter. Each request
 * registers this service as the parse listener. When the callback's request code matches the
 * latest task id, the payload is parsed into adapter and "Success" is returned; otherwise the
 * result is null.
 */
package cn.jalvetix.hotelfinder.service;

import android.util.Xml;

import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.item.LocationItem;
import cn.jalvetix.hotelfinder.model.param.HFHttpParam;
import cn.jalvetix.hotelfinder.model.parser.CityListParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.CityAdapter;

import org.xml.sax.SAXException;

public abstract class CityService extends BasicService<LocationItem, CityAdapter> {

    public CityService() {
        super();
        adapter = new CityAdapter();
    }

    @Override
    public int getDataFromService(HFHttpParam httpParam,
            NetworkManager.OnHttpDownloadListener httpListener,
            NetworkManager.OnDataParseListener parseListener) {
        // Passes this rather than parseListener, so the argument is ignored and parsed rows always
        // land in this service's adapter.
        mDownloadTaskID = NetworkManager.instance().getXML(NetworkManager.getTask(httpParam, httpListener, this));
        return mDownloadTaskID;
    }
    public int getDataFromService(HFHttpParam httpParam,
            NetworkManager.OnHttpDownloadListener httpListener) {

        // Convenience overload; the third argument is unused by the call it delegates to.
        return getDataFromService(httpParam, httpListener, this);
    }

    @Override
    public String onDataParse(int requestCode, String data) {
        // Only the most recent task id matches. Callbacks for an earlier request return null
        // without parsing.
        if (requestCode == mDownloadTaskID) {
            try {
                Xml.parse(data, new CityListParser(this.adapter));
                return "Success";
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
