/* Stand-in for the Yuntongxun ECSDK's ECError (the SDK is not served by any registry): the result code of an
   SDK call. 200 = done; the SDK stand-in reports 171137 (request timed out / server unreachable while sending),
   171139 (no connection to the server), 175004 (account logged in elsewhere), 590010 (no such group),
   590017 (already a member), 1754xx/1756xx/1757xx call failures. */
package com.yuntongxun.ecsdk;

public class ECError {

    public int errorCode;
    public String errorMsg;

    public ECError() {
    }

    public ECError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "ECError{errorCode=" + errorCode + ", errorMsg=" + errorMsg + "}";
    }
}
