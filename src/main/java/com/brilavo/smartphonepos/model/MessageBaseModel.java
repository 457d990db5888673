package com.brilavo.smartphonepos.model;

/**
 * Reply of the message poll: count is the number of new messages waiting, as text.
 */
public class MessageBaseModel extends Model {
    private String count;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
