package com.velvibex.overseas.micasdk.repository.http.response;

/**
 * Envelope of every SDK server reply: {"code":int,"msg":String,"data":T}. Code 0 is success; a
 * failed reply may still carry data (e.g. code 10011, frozen account).
 */
public class Response<T> {
    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
