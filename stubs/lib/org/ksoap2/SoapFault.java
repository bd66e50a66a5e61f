// Stand-in for kSOAP 2's org.ksoap2.SoapFault: a SOAP Fault reply; the transport puts it in bodyIn.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	public String faultcode;
	public String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		// The message joins code and text here; kSOAP's SoapFault returns only faultstring from
		// getMessage.
		super(faultcode + ": " + faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}
}
