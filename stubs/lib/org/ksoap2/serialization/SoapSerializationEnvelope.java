// Stand-in for kSOAP 2's org.ksoap2.serialization.SoapSerializationEnvelope: the envelope the app
// fills with bodyOut; the transport writes it and puts the parsed reply in bodyIn.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/**
	 * kSOAP's class also has getResponse and type mappings; this one only stores the version.
	 */
	public SoapSerializationEnvelope(int version) {
		super(version);
	}
}
