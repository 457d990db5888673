/*
 * Holds a task key and a creation timestamp, each fixed once set: the constructor ignores an empty
 * key, and setTimestamp keeps only the first nonzero time.
 */
package com.brilavo.smartphonepos.scheduler;

public abstract class TaskKey {

    private long timestamp = 0;
    private String key = "";

    public TaskKey(String key) {
        if(this.key.equals("") && !key.equals(""))
            this.key = key;
    }

    public String getKey() {
        return key;
    }

    protected void setTimestamp(long timestamp) {
        if(this.timestamp == 0 && timestamp != 0)
            this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

}
