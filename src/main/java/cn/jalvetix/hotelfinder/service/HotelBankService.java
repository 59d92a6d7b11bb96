/*
 * Downloads a bank list as XML and parses it into this service's HotelBankAdapter, returning
 * "Success" only for the latest task.
 */
package cn.jalvetix.hotelfinder.service;

import android.util.Xml;

import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.item.HotelBankItem;
import cn.jalvetix.hotelfinder.model.param.HFHttpParam;
import cn.jalvetix.hotelfinder.model.parser.HotelBankListParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelBankAdapter;

import org.xml.sax.SAXException;

public abstract class HotelBankService extends BasicService<HotelBankItem, HotelBankAdapter> {

    public HotelBankService() {
        super();
        adapter = new HotelBankAdapter();
    }

    @Override
    public int getDataFromService(HFHttpParam httpParam,
            NetworkManager.OnHttpDownloadListener httpListener,
            NetworkManager.OnDataParseListener parseListener) {
        // Registers this service, not the supplied parseListener, so the parse always fills this
        // adapter.
        mDownloadTaskID = NetworkManager.instance().getXML(NetworkManager.getTask(httpParam, httpListener, this));
        return mDownloadTaskID;
    }

    @Override
    public String onDataParse(int requestCode, String data) {
        // Callbacks from an earlier task id are ignored and return null. A SAX error also ends in
        // null.
        if (requestCode == mDownloadTaskID) {
            try {
                Xml.parse(data, new HotelBankListParser(this.adapter));
                return "Success";
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
