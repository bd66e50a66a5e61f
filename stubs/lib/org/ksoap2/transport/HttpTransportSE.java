// Stand-in for kSOAP 2's org.ksoap2.transport.HttpTransportSE: a SOAP 1.1 client over
// HttpURLConnection. It writes bodyOut (a SoapObject) as the envelope's body, POSTs it with the
// SOAPAction header, and parses the reply: bodyIn becomes a SoapObject with the response's
// elements as properties, or a SoapFault for a Fault reply. A connection failure or an HTTP error
// without a SOAP body throws IOException; a reply that is not well-formed XML throws
// XmlPullParserException.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpTransportSE {
	public boolean debug;
	public String requestDump;
	public String responseDump;
	protected String url;
	protected int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		// Only a SoapObject body works here, since any other bodyOut fails this cast; kSOAP also
		// writes KvmSerializable and mapped objects.
		byte[] request = writeEnvelope((SoapObject) envelope.bodyOut).getBytes("UTF-8");
		if (debug) {
			requestDump = new String(request, "UTF-8");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			conn.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream out = conn.getOutputStream();
			out.write(request);
			out.close();
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + code);
			}
			byte[] reply = readAll(in);
			if (debug) {
				responseDump = new String(reply, "UTF-8");
			}
			if (code >= 400 && code != 500) {
				throw new IOException("HTTP " + code);
			}
			envelope.bodyIn = parseEnvelope(reply);
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		try {
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
		} finally {
			in.close();
		}
		return buf.toByteArray();
	}

	private static String writeEnvelope(SoapObject body) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(SoapEnvelope.ENV).append("\"><v:Header /><v:Body>");
		sb.append("<n0:").append(body.getName()).append(" xmlns:n0=\"").append(escape(body.getNamespace())).append("\">");
		for (int i = 0; i < body.getPropertyCount(); i++) {
			String name = body.getPropertyName(i);
			Object value = body.getProperty(i);
			if (value == null) {
				// A null value goes out as a bare empty element; kSOAP marks it with an xsi null
				// attribute instead.
				sb.append('<').append(name).append(" />");
			} else {
				// Values carry no xsi:type attribute here, which kSOAP adds unless implicitTypes
				// is set, and a nested SoapObject is written as its toString text rather than as
				// child elements.
				sb.append('<').append(name).append('>').append(escape(value.toString())).append("</").append(name).append('>');
			}
		}
		sb.append("</n0:").append(body.getName()).append("></v:Body></v:Envelope>");
		return sb.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\r", "&#13;");
	}

	private static Object parseEnvelope(byte[] reply) throws IOException, XmlPullParserException {
		XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(new ByteArrayInputStream(reply), null);
		p.nextTag();
		p.require(XmlPullParser.START_TAG, SoapEnvelope.ENV, "Envelope");
		while (p.nextTag() == XmlPullParser.START_TAG && !"Body".equals(p.getName())) {
			skip(p);
		}
		p.require(XmlPullParser.START_TAG, SoapEnvelope.ENV, "Body");
		p.nextTag();
		p.require(XmlPullParser.START_TAG, null, null);
		if (SoapEnvelope.ENV.equals(p.getNamespace()) && "Fault".equals(p.getName())) {
			Object f = readElement(p);
			return f instanceof SoapObject ? new SoapFault(field((SoapObject) f, "faultcode"), field((SoapObject) f, "faultstring")) : new SoapFault(null, null);
		}
		Object body = readElement(p);
		return body instanceof SoapObject ? body : new SoapObject(p.getNamespace(), p.getName());
	}

	private static String field(SoapObject o, String name) {
		for (int i = 0; i < o.getPropertyCount(); i++) {
			if (name.equals(o.getPropertyName(i))) {
				return String.valueOf(o.getProperty(i));
			}
		}
		return null;
	}

	/** Reads the element the parser is on: its text as a String, or a SoapObject of its child elements. */
	private static Object readElement(XmlPullParser p) throws IOException, XmlPullParserException {
		SoapObject obj = new SoapObject(p.getNamespace(), p.getName());
		StringBuilder text = new StringBuilder();
		boolean hasChildren = false;
		int event;
		while ((event = p.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				hasChildren = true;
				String name = p.getName();
				obj.addProperty(name, readElement(p));
			} else if (event == XmlPullParser.TEXT) {
				text.append(p.getText());
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document");
			}
		}
		// Text content comes back as a plain String; kSOAP gives a SoapPrimitive.
		return hasChildren ? obj : text.toString();
	}

	private static void skip(XmlPullParser p) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth > 0) {
			int event = p.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document");
			}
		}
	}
}
