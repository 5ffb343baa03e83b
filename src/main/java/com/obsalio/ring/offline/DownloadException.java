package com.obsalio.ring.offline;

/**
 * 
 * Zip包下载异常类
 */
public class DownloadException extends Exception {
    private static final long serialVersionUID = -3946066330396618484L;

    public DownloadException(String detailMessage) {
        // Delegates with no cause, so getCause() on such an exception returns null.
        this(detailMessage, null);
    }

    public DownloadException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
