/* Stand-in for ksoap2's SoapSerializationEnvelope (not served by any registry): writes bodyOut (a SoapObject)
   as a SOAP 1.1 envelope whose body element holds one child element per property (dotNet: in the method's
   namespace, as ASP.NET services expect; otherwise unqualified), and reads a response envelope back into bodyIn
   (the body's first element as a SoapObject; leaf elements become String values). getResponse() is the value of
   that element's first child (the "...Result" element). A SOAP Fault becomes an IOException. */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** true: .NET 的 WebService（参数元素带方法的命名空间） */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** 响应体第一个结果元素的值（String 或 SoapObject）；没有时为 null */
    public Object getResponse() {
        if (bodyIn instanceof SoapObject) {
            SoapObject body = (SoapObject) bodyIn;
            return body.propertyValues.isEmpty() ? null : body.propertyValues.get(0);
        }
        return null;
    }

    /** HttpTransportSE 用：整个请求报文 */
    public String createRequestXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:xsi=\"").append(XSI).append("\" xmlns:soap=\"").append(ENV).append("\">");
        sb.append("<soap:Body>");
        if (bodyOut instanceof SoapObject) {
            SoapObject rpc = (SoapObject) bodyOut;
            if (dotNet) {
                sb.append('<').append(rpc.name);
                if (rpc.namespace != null) {
                    sb.append(" xmlns=\"").append(escape(rpc.namespace)).append('"');
                }
                sb.append('>');
                writeProperties(sb, rpc);
                sb.append("</").append(rpc.name).append('>');
            } else {
                sb.append("<n0:").append(rpc.name).append(" xmlns:n0=\"")
                        .append(escape(rpc.namespace == null ? "" : rpc.namespace)).append("\">");
                writeProperties(sb, rpc);
                sb.append("</n0:").append(rpc.name).append('>');
            }
        }
        sb.append("</soap:Body></soap:Envelope>");
        return sb.toString();
    }

    private void writeProperties(StringBuilder sb, SoapObject object) {
        for (int i = 0; i < object.propertyNames.size(); i++) {
            String name = object.propertyNames.get(i);
            Object value = object.propertyValues.get(i);
            if (value == null) {
                sb.append('<').append(name).append(" xsi:nil=\"true\" />");
            } else if (value instanceof SoapObject) {
                sb.append('<').append(name).append('>');
                writeProperties(sb, (SoapObject) value);
                sb.append("</").append(name).append('>');
            } else {
                sb.append('<').append(name).append('>').append(escape(String.valueOf(value)))
                        .append("</").append(name).append('>');
            }
        }
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** HttpTransportSE 用：读响应报文到 bodyIn */
    public void parseResponse(InputStream in) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            doc = factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IOException("bad SOAP response: " + e, e);
        }
        Element envelope = doc.getDocumentElement();
        Element body = null;
        for (Element e = firstElement(envelope); e != null; e = nextElement(e)) {
            if ("Body".equals(localName(e))) {
                body = e;
                break;
            }
        }
        if (body == null) {
            throw new IOException("SOAP response without Body");
        }
        Element result = firstElement(body);
        if (result == null) {
            bodyIn = null;
            return;
        }
        if ("Fault".equals(localName(result))) {
            String faultCode = null;
            String faultString = null;
            for (Element e = firstElement(result); e != null; e = nextElement(e)) {
                if ("faultcode".equals(localName(e))) faultCode = e.getTextContent();
                if ("faultstring".equals(localName(e))) faultString = e.getTextContent();
            }
            throw new IOException("SOAP Fault " + faultCode + ": " + faultString);
        }
        bodyIn = toSoapObject(result);
    }

    private static SoapObject toSoapObject(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), localName(element));
        for (Element e = firstElement(element); e != null; e = nextElement(e)) {
            Object value;
            if ("true".equals(e.getAttributeNS(XSI, "nil"))) {
                value = null;
            } else if (firstElement(e) != null) {
                value = toSoapObject(e);
            } else {
                value = e.getTextContent();
            }
            object.addProperty(localName(e), value);
        }
        return object;
    }

    private static String localName(Element e) {
        return e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) return (Element) n;
        }
        return null;
    }

    private static Element nextElement(Node node) {
        for (Node n = node.getNextSibling(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) return (Element) n;
        }
        return null;
    }
}
