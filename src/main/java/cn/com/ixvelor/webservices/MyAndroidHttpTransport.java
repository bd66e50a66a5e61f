/*
 * Passes the URL and timeout straight to kSOAP's HttpTransportSE and adds no behaviour of its own.
 */
package cn.com.ixvelor.webservices;

import org.ksoap2.transport.HttpTransportSE;

/**
 * kSOAP HTTP transport for one endpoint URL, with a connect and read timeout in milliseconds.
 */
public class MyAndroidHttpTransport extends HttpTransportSE {

	public MyAndroidHttpTransport(String url, int timeout) {
		super(url, timeout);
	}
}
