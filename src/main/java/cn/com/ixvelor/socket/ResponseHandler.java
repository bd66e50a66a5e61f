/*
 * SAX handler that collects the trimmed text of the resultCode and resultMessage elements of an
 * upload result; after parsing, each getter returns the last value seen, or null if that element
 * never appeared.
 */
package cn.com.ixvelor.socket;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 上传结果报文解析：returnMessage的resultCode和resultMessage
 */
public class ResponseHandler extends DefaultHandler {
	private StringBuilder builder = new StringBuilder();
	private String resultCode;
	private String resultMessage;

	public String getresultCode() {
		return resultCode;
	}

	public String getresultMessage() {
		return resultMessage;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one element's text in several chunks, so chunks are appended rather than
		// stored.
		builder.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// Clearing at every start tag drops whitespace between tags, so endElement sees only the
		// innermost element's own text.
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// Compares the qualified name case-insensitively, so "RESULTCODE" matches but a prefixed
		// name such as "x:resultCode" would not.
		if (name.equalsIgnoreCase("resultCode")) {
			resultCode = builder.toString().trim();
		} else if (name.equalsIgnoreCase("resultMessage")) {
			resultMessage = builder.toString().trim();
		}
		builder.setLength(0);
	}
}
