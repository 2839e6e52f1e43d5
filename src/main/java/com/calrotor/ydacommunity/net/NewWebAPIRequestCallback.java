/*
 * Reports the outcome of a web request through four callbacks: success with a result, failure with
 * a cause, timeout, and request end.
 */
package com.calrotor.ydacommunity.net;

public interface NewWebAPIRequestCallback {

    /**
     * 请求结束调用
     */
    public void requestEnd();

    /**
     * 请求超时调用
     */
    public void timeout();

    public void success(Object object);

    public void fail(Throwable error);


}
