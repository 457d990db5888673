package com.brilavo.smartphonepos.model;

/**
 * A log file offered for upload: its path, size in bytes and creation time in seconds.
 */
public class LogFileData {
    private String filePath;
    private long fileSize;
    private long createTime;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
