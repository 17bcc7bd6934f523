/*
 * Carries one picture's upload outcome to IssuesSubmitP. That class checks isSuccess first, then
 * takes the remote path from successInfo or the message from failInfo. Each constructor fills only
 * one of the two infos and leaves the other null, so which getter is usable depends on the flag.
 */
package com.velvibex.cs.repository.upload;

/**
 * The outcome of one file's upload: successInfo when it went up, failInfo when not.
 */
public class UpResult {
    private String localPath;
    private boolean isSuccess;
    private SuccessInfo successInfo;
    private FailInfo failInfo;

    /**
     * Success form: failInfo stays null, so callers must check isSuccess before reading
     * getFailInfo.
     */
    public UpResult(String localPath, boolean isSuccess, SuccessInfo successInfo) {
        this.localPath = localPath;
        this.isSuccess = isSuccess;
        this.successInfo = successInfo;
    }

    /**
     * Failure form: successInfo stays null. IssuesSubmitP shows getMsg to the player, or a generic
     * error text when it is null or empty.
     */
    public UpResult(String localPath, boolean isSuccess, FailInfo failInfo) {
        this.localPath = localPath;
        this.isSuccess = isSuccess;
        this.failInfo = failInfo;
    }

    public String getLocalPath() {
        return localPath;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public SuccessInfo getSuccessInfo() {
        return successInfo;
    }

    public FailInfo getFailInfo() {
        return failInfo;
    }

    public static class SuccessInfo {
        private String localPath;
        private String remotePath;

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public String getRemotePath() {
            return remotePath;
        }

        public void setRemotePath(String remotePath) {
            this.remotePath = remotePath;
        }
    }

    public static class FailInfo {
        private boolean clientFail;
        private String msg;

        public void setClientFail(boolean clientFail) {
            this.clientFail = clientFail;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
