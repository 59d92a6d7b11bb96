/*
 * Basic response adapter holding one string, maxAvailablePoints, kept as text and null until its
 * setter is called.
 */
package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.hotelfinder.model.parser.adapter.common.DefaultBasicAdapter;

/**
 * 最大可用积分接口 -- 适配器
 */
public class MaxAvailablePointsAdapter extends DefaultBasicAdapter {

    private String maxAvailablePoints;

    public String getMaxAvailablePoints() {
    	return maxAvailablePoints;
    }

    public void setMaxAvailablePoints(String maxAvailablePoints) {
    	this.maxAvailablePoints = maxAvailablePoints;
    }

}
