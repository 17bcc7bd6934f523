package com.velvibex.cs.repository.upload;

/**
 * Description: 上传的进度
 */
public class UpProgress {
    private double currentSize;
    private double totalSize;
    private int progress;

    public UpProgress(double currentSize, double totalSize) {
        // These defaults are overwritten immediately below.
        this.currentSize = 0;
        this.totalSize = 1;
        progress = 0;
        this.currentSize = currentSize;
        this.totalSize = totalSize;
        // Computed here and again by each setter. For example, 500 of 2000 gives 25. A total of
        // zero yields NaN or Infinity before the int cast.
        progress = (int) ((currentSize / totalSize) * 100);
    }

    public double getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(double sizeCurrent) {
        this.currentSize = sizeCurrent;
        progress = (int) ((currentSize / totalSize) * 100);
    }

    /**
     * Title: getTotalSize
     */
    public double getTotalSize() {
        return totalSize;
    }

    /**
     * Title: setTotalSize
     *
     * @param totalSize 设置总共的尺寸
     */
    public void setTotalSize(double totalSize) {
        this.totalSize = totalSize;
        progress = (int) ((currentSize / totalSize) * 100);
    }

    public int getProgress() {
        return progress;
    }
}
