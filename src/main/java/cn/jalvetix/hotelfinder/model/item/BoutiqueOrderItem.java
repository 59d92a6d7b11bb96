/*
 * Extends OrderItem with one extra field, the night count, kept as an unparsed string.
 */
package cn.jalvetix.hotelfinder.model.item;

public class BoutiqueOrderItem extends OrderItem {
    private String mNightCount;

    public void setNightCount(String nightCount) {
        mNightCount = nightCount;
    }

    public String getNightCount() {
        return mNightCount;
    }

}
