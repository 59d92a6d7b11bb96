/*
 * Base service with no adapter of its own: it starts a download and hands both listeners straight
 * to the network layer, so parsing happens in the caller's parse listener, and its database
 * methods are empty.
 */
package cn.jalvetix.hotelfinder.service;

import android.content.Context;

import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.item.Item;
import cn.jalvetix.hotelfinder.model.param.HFHttpParam;

import java.util.List;

public abstract class BasicSimpleService implements IService<Item> {
    int mDownloadTaskID;
    Context mContext;

    public BasicSimpleService() {

    }

    @Override
    public int getDataFromService(HFHttpParam httpParam,
            NetworkManager.OnHttpDownloadListener httpListener,
            NetworkManager.OnDataParseListener parseListener) {
        // Keeps only the id of the latest task; each call overwrites the previous one.
        mDownloadTaskID = NetworkManager.instance().getXML(NetworkManager.getTask(httpParam, httpListener, parseListener));
        return mDownloadTaskID;
    }

    @Override
    public List<Item> getDataFromDB() {
        return null;
    }

    @Override
    public void setContext(Context context) {
        this.mContext = context;
    }

    @Override
    public void saveData2DB(Item t) {

    }

    @Override
    public void setServiceType(int type) {
    }
}
