/*
 * An unchecked exception that carries a numeric error code with its message, read back through
 * getErrorCode.
 */
package com.belmeno.mgpa.downloader.core;

/**
 * 当下载失败时，抛出运行时异常
 */
public class DownloadException extends RuntimeException {

    private final int errorCode;

    public DownloadException(int errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }

    public final int getErrorCode(){
        return errorCode;
    }

}
