/*
 * Carries a token, a trade number, an XML string, Alipay content and a prepay phone and price, all
 * as plain strings. Each field has one getter and one setter, and nothing is checked or parsed. It
 * implements Serializable, so an instance can travel as one serialized whole.
 */
package cn.jalvetix.hotelfinder.model.item;

import java.io.Serializable;

public class Arguments implements Serializable {
    /**
     * Fixed at 1L, so adding or removing fields keeps the stream identifier, and older serialized
     * instances still deserialize with the new fields left null.
     */
    private static final long serialVersionUID = 1L;
    private String mToken;

    private String mTradeNo;
    private String mXml;
    private String mAlipayContent;

    private String mPrepayTel;
    private String mPrepayPrice;

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getTradeNo() {
        return mTradeNo;
    }

    public void setTradeNo(String tradeNo) {
        mTradeNo = tradeNo;
    }

    public String getXml() {
        return mXml;
    }

    public void setXml(String xml) {
        mXml = xml;
    }

    public String getAlipayContent() {
        return mAlipayContent;
    }

    public void setAlipayContent(String alipayContent) {
        mAlipayContent = alipayContent;
    }

    public String getPrepayTel(){
        return mPrepayTel;
    }

    public void setPrepayTel(String prepayTel){
        mPrepayTel = prepayTel;
    }

    public void setPrepayPrice(String prepayPrice) {
        mPrepayPrice = prepayPrice;
    }

    public String getPrepayPrice() {
        return mPrepayPrice;
    }
}
