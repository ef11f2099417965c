// Replacement (working) for ksoap2's SoapEnvelope: writes a SOAP 1.1 request (header elements +
// body) and reads the reply envelope with the platform's XmlPullParser. Written from WebServiceImpl.
package org.ksoap2;

import org.ksoap2.serialization.SoapObject;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    public Element[] headerOut;
    public Object bodyOut;
    /** After parse: the body's first element as a SoapObject (or its text), or a SoapFault. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public String write() {
        StringBuilder sb = new StringBuilder("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\""
                + " xmlns:v=\"" + ENV + "\">");
        if (headerOut != null) {
            sb.append("<v:Header>");
            for (Element element : headerOut) {
                writeElement(sb, element, "");
            }
            sb.append("</v:Header>");
        }
        sb.append("<v:Body>");
        writeBody(sb);
        return sb.append("</v:Body></v:Envelope>").toString();
    }

    /**
     * The body is left empty here, so a plain SoapEnvelope writes an empty Body, whereas ksoap2's
     * SoapEnvelope writes bodyOut there as a kdom Node.
     */
    protected void writeBody(StringBuilder sb) {
    }

    private static void writeElement(StringBuilder sb, Element element, String parentNs) {
        String ns = element.getNamespace() == null ? "" : element.getNamespace();
        sb.append('<').append(element.getName());
        if (!ns.equals(parentNs)) {
            sb.append(" xmlns=\"").append(escape(ns)).append('"');
        }
        sb.append('>');
        for (int i = 0; i < element.getChildCount(); i++) {
            if (element.getType(i) == Node.ELEMENT) {
                writeElement(sb, (Element) element.getChild(i), ns);
            } else if (element.getChild(i) != null) {
                sb.append(escape(element.getChild(i).toString()));
            }
        }
        sb.append("</").append(element.getName()).append('>');
    }

    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public void parse(InputStream in) throws IOException, XmlPullParserException {
        bodyIn = null;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser p = factory.newPullParser();
        p.setInput(in, null);
        p.nextTag();
        p.require(XmlPullParser.START_TAG, ENV, "Envelope");
        // Skip a Header (or anything else) before the Body.
        while (p.nextTag() == XmlPullParser.START_TAG && !(ENV.equals(p.getNamespace()) && "Body".equals(p.getName()))) {
            // Header elements before the Body are read and dropped, whereas ksoap2 keeps the
            // reply's header elements in headerIn.
            read(p);
        }
        p.require(XmlPullParser.START_TAG, ENV, "Body");
        if (p.nextTag() == XmlPullParser.START_TAG) {
            boolean fault = ENV.equals(p.getNamespace()) && "Fault".equals(p.getName());
            bodyIn = read(p);
            if (fault) {
                bodyIn = new SoapFault(field(bodyIn, "faultcode"), field(bodyIn, "faultstring"));
            }
        }
    }

    /** Reads the element at the parser: a SoapObject of its child elements, or its text if it has none. */
    private static Object read(XmlPullParser p) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(p.getNamespace(), p.getName());
        StringBuilder text = new StringBuilder();
        for (int type = p.next(); type != XmlPullParser.END_TAG; type = p.next()) {
            if (type == XmlPullParser.START_TAG) {
                object.addProperty(p.getName(), read(p));
            } else if (type == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (type == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            }
        }
        return object.getPropertyCount() > 0 ? object : text.toString();
    }

    private static String field(Object object, String name) {
        if (object instanceof SoapObject) {
            SoapObject o = (SoapObject) object;
            for (int i = 0; i < o.getPropertyCount(); i++) {
                if (name.equals(o.getPropertyName(i))) {
                    return String.valueOf(o.getProperty(i));
                }
            }
        }
        return "";
    }
}
