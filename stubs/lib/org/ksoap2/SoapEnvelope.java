// Stand-in for kSOAP 2's org.ksoap2.SoapEnvelope (no registry here serves kSOAP): only the SOAP 1.1
// version constant and the body fields the app's webservice uses.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyIn;
	public Object bodyOut;
	public int version;

	/**
	 * kSOAP's constructor also sets the encoding and schema namespaces for the version; here it
	 * only stores the version.
	 */
	public SoapEnvelope(int version) {
		this.version = version;
	}
}
