/* Stand-in for xUtils 2's ResponseInfo (not served by any registry): what HttpUtils hands to
 * RequestCallBack.onSuccess; result is the downloaded file. */
package com.lidroid.xutils.http;

/**
 * xUtils 2's version also carries the status code and headers.
 */
public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
