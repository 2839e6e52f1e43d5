/* Stand-in for the Yuntongxun ECSDK's core.ECException (the SDK is not served by any registry): thrown by the
   parameter validators; its message is the ECError's text, e.g. "ECError{errorCode=170012, errorMsg=null}". */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECError;

public class ECException extends Exception {

    public ECException(ECError error) {
        super(String.valueOf(error));
    }
}
