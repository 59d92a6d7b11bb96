/*
 * Base for services that download into one adapter and upload through a second one. Database work
 * is delegated to the item DAO that DaoFactory creates for dbType. Reads and saves request that
 * DAO on every call, so dbType, which defaults to 0, must select the intended store before either
 * runs.
 */
package cn.jalvetix.hotelfinder.service;

import android.content.Context;

import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.dao.DaoFactory;
import cn.jalvetix.hotelfinder.model.item.Item;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.BasicAdapter;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.DefaultBasicAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * support upload impl
 */
public abstract class BasicUploadService<E extends Item, T extends BasicAdapter<E>>
        implements IUploadService<E>, NetworkManager.OnDataParseListener {
    Context mContext;
    T adapter;
    DefaultBasicAdapter uploadAdapter;
    int dbType = 0;
    int mDownloadTaskID;
    int mUploadTaskID;

    @Override
    public List<E> getDataFromDB() {
        return DaoFactory.getInstance().createItemDao(dbType).findAllItems();
    }

    @Override
    public void saveData2DB(E t) {
        DaoFactory.getInstance().createItemDao(dbType).saveItem(t);
    }

    @Override
    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * 获得服务下载渠道集合
     */
    public List<DefaultBasicAdapter> getDownloadAdapterData() {
        List<DefaultBasicAdapter> downloadAdapters = new ArrayList<DefaultBasicAdapter>();
        // Returns a new one-element list holding the current adapter reference. It holds null
        // until a subclass assigns adapter.
        downloadAdapters.add(adapter);
        return downloadAdapters;
    }

    /**
     * 获得服务上传渠道
     */
    public DefaultBasicAdapter getUploadAdapterData() {
        // Returns the field as is, which stays null until a subclass sets uploadAdapter.
        return uploadAdapter;
    }
}
