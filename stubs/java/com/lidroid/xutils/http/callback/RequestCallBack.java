/* Stand-in for xUtils 2's RequestCallBack (not served by any registry): HttpUtils calls these on the
 * main thread: onLoading with the bytes received so far, then onSuccess or onFailure. */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Lacks xUtils 2's onStart and onCancelled hooks and its setRate progress interval.
 */
public abstract class RequestCallBack<T> {

    /** total = expected length in bytes (-1 if unknown), current = bytes received so far. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
