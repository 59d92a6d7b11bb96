/*
 * Basic response adapter holding one int count, numToReview, which stays 0 until setNumToReview
 * stores a value.
 */
package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.hotelfinder.model.parser.adapter.common.DefaultBasicAdapter;

/**
 * 获取点评列表 -- 适配器 (需要点评的酒店数量)
 */
public class ReviewHotelCountAdapter extends DefaultBasicAdapter {

    private int numToReview;

    public int getNumToReview() {
        return numToReview;
    }

    public void setNumToReview(int numToReview) {
        this.numToReview = numToReview;
    }

}
