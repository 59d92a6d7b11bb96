/*
 * Basic response adapter carrying a rank code and a rank name as two independent strings; both
 * stay null until their setters run, and neither setter checks its value.
 */
package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.hotelfinder.model.parser.adapter.common.DefaultBasicAdapter;

/**
 * 
 * 用户绑定会员卡请求返回 (获取) -- 适配器
 */
public class MemberBindResultAdapter extends DefaultBasicAdapter {

    private String mRankCode;
    
    private String mRankName;

    public String getRankCode() {
    	return mRankCode;
    }

    public void setRankCode(String rankCode) {
    	mRankCode = rankCode;
    }


    public String getRankName() {
    	return mRankName;
    }
    
    public void setRankName(String rankName) {
    	mRankName = rankName;
    }
}
