/* Stand-in for xUtils 2's HttpException (not served by any registry): the failure HttpUtils hands to RequestCallBack.onFailure. */
package com.lidroid.xutils.exception;

/**
 * Lacks xUtils 2's getExceptionCode status code.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
