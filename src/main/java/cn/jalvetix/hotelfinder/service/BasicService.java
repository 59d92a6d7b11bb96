/*
 * Base for list services that hold one adapter of type T and act as their own parse listener; most
 * members here are empty defaults, with onDataParse and getDataFromDB returning null, and
 * subclasses assign adapter and override what they need.
 */
package cn.jalvetix.hotelfinder.service;

import android.content.Context;

import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.item.Item;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.BasicAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BasicService<E extends Item, T extends BasicAdapter<E>>
        implements IService<E>, NetworkManager.OnDataParseListener {
    protected Context mContext;
    protected T adapter;
    protected int dbType = 0;
    protected int mDownloadTaskID;

    public void cancelLoading() {
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * 获得服务下载渠道集合
     */
    public List<T> getDownloadAdapterData() {
        // Wraps the single adapter in a new one-element list. If no subclass assigned adapter, the
        // list holds one null.
        List<T> downloadAdapters = new ArrayList<T>();
        downloadAdapters.add(adapter);
        return downloadAdapters;
    }

    @Override
    public void setServiceType(int type) {
    }

    @Override
    public String onDataParse(int requestCode, String data) {
        return null;
    }

    @Override
    public List<E> getDataFromDB() {
        return null;
    }

    @Override
    public void saveData2DB(E t) {

    }

    public void clearDB(){
        
    }
}
