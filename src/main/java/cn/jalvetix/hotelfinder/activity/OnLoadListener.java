/*
 * Show a loading indicator, optionally with tip text, then end it.
 */
package cn.jalvetix.hotelfinder.activity;

public interface OnLoadListener {

	public void showLoading();

	public void showLoading(String tips);

	public void showLoading(int resId);

	public void endLoading();

}
