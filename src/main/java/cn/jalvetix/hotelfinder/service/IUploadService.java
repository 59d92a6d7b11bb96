/*
 * Adds sending data to the server to the service contract. USER, ORDER and COMMENT (257–259) hide
 * IService's same-named codes, so the value depends on which interface names them.
 */
package cn.jalvetix.hotelfinder.service;

import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.param.HFHttpParam;

/**
 * @param <E>
 */
public interface IUploadService<E> extends IService<E> {
	public static final int USER = 257;
	public static final int ORDER = 258;
	public static final int COMMENT = 259;
	/**
	 * @param item
	 * @param listener
	 * @return
	 */
	public int sendData2Server(HFHttpParam item, NetworkManager.OnHttpDownloadListener listener);
}
