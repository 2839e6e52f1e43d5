/* Stand-in for ksoap2's SoapEnvelope (not served by any registry): the SOAP version and the outgoing and
   incoming bodies of one call (HttpTransportSE fills bodyIn). */
package org.ksoap2;

public class SoapEnvelope {

    /** SOAP 1.1 */
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** 请求体（SoapObject） */
    public Object bodyOut;
    /** 响应体（SoapObject），call 之后才有 */
    public Object bodyIn;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
