// Replacement (working) for ksoap2's SoapSerializationEnvelope: writes the SoapObject as the body
// (.NET style when dotNet is set) and gives the reply's result. Written from WebServiceImpl's calls.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the method element sets the default namespace, so its properties are in it too. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    @Override
    protected void writeBody(StringBuilder sb) {
        if (!(bodyOut instanceof SoapObject)) {
            return;
        }
        SoapObject o = (SoapObject) bodyOut;
        String tag = dotNet ? o.getName() : "n0:" + o.getName();
        sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(o.getNamespace())).append("\">");
        for (int i = 0; i < o.getPropertyCount(); i++) {
            String name = o.getPropertyName(i);
            Object value = o.getProperty(i);
            if (value == null) {
                sb.append('<').append(name).append(" i:nil=\"true\"/>");
            } else {
                sb.append('<').append(name).append(value instanceof String ? " i:type=\"d:string\">" : ">")
                        .append(escape(value.toString())).append("</").append(name).append('>');
            }
        }
        sb.append("</").append(tag).append('>');
    }

    /** The first child of the reply's body element (its text for a .NET result), or null if it has none. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (!(bodyIn instanceof SoapObject) || ((SoapObject) bodyIn).getPropertyCount() == 0) {
            return null;
        }
        return ((SoapObject) bodyIn).getProperty(0);
    }
}
