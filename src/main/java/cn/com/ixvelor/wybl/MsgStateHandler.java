/*
 * SAX handler that reads a result code and a list of EventState records from an XML response. Each
 * stateMsg start tag creates a new EventState, its child tags fill fields from the collected text,
 * and its end tag appends it to statelist. Text builds up in builder, which is cleared at every
 * start and end tag. Read getresultCode and getTaskList after parsing; tag names are matched on
 * localName, ignoring case.
 */
package cn.com.ixvelor.wybl;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 事务信息xml解析类
 *
 */
public class MsgStateHandler extends DefaultHandler {
	private StringBuilder builder = new StringBuilder();// 字符操作
	/**
	 * Not cleared in startDocument, so parsing again with the same handler appends to earlier
	 * results, while resultCode is reset.
	 */
	private ArrayList<EventState> statelist = new ArrayList<EventState>();
	private EventState eState;
	private String resultCode;

	/**
	 * 获取返回码
	 *
	 * @return
	 */
	public String getresultCode() {
		return resultCode;
	}

	/**
	 * 返回任务列表
	 * 
	 * @return
	 */
	public ArrayList<EventState> getTaskList() {
		return statelist;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("resultCode")) {
			resultCode = builder.toString();
		} else if (localName.equalsIgnoreCase("msgid")) {
			eState.setMsgid(builder.toString());
		} else if (localName.equalsIgnoreCase("state")) {
			eState.setState(builder.toString());
		} else if (localName.equalsIgnoreCase("fqtype")) {
			eState.setFqtype(builder.toString());
		} else if (localName.equalsIgnoreCase("fqreason")) {
			eState.setFqreason(builder.toString());
		} else if (localName.equalsIgnoreCase("msgresult")) {
			eState.setMsgresult(builder.toString());
		}
		if (localName.equalsIgnoreCase("stateMsg")) {
			statelist.add(eState);
		}
		builder.setLength(0);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		resultCode = "";
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// Cleared at start and end tags, so each value holds only its own element's text.
		builder.setLength(0);
		if (localName.equalsIgnoreCase("stateMsg")) {
			eState = new EventState();
		}
	}

}
