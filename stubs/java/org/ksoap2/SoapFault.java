// Replacement (working) for ksoap2's SoapFault: a SOAP Fault from the server, an IOException
// as WebServiceImpl's catch blocks expect.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public String faultcode;
    public String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultcode + ": " + faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
