/*
 * Item subtype carrying one priority value, stored as an unparsed string.
 */
package cn.jalvetix.hotelfinder.model.item;

public class PaymentChannel extends Item {
    private String mPriority; 

    public void setPriority(String priority) {
        mPriority = priority;
    }

    public String getPriority() {
        return mPriority;
    }
}
