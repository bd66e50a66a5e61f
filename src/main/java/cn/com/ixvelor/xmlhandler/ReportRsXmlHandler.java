/*
 * Parses a report-result reply with SAX, buffering element text and, at each end tag, storing it
 * as the result value or as one field of a ReportRsBean. The bean is created at a reportUser start
 * tag, and the field tags after it fill that bean. The value returned by getResultCode comes from
 * the resultMessage element, not from a resultCode element. startDocument resets only that value,
 * so the bean and the flag carry over between documents parsed by one instance.
 */
package cn.com.ixvelor.xmlhandler;

import android.util.Log;

import cn.com.ixvelor.bean.ReportRsBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ReportRsXmlHandler extends DefaultHandler
{
	/**
	 * Collects the text since the last tag; SAX may split one text node into several characters
	 * calls.
	 */
	private StringBuilder builder = new StringBuilder();
	private String resultCode = "";
	private int nodeindex = 0;
	/**
	 * Turned on by the first reportUser start tag and never turned off here; field elements before
	 * it are ignored.
	 */
	private boolean bnodelist= false;
	private ReportRsBean reportRsBean;
	
	public String getResultCode()
	{
		return resultCode;
	}
	
	public ReportRsBean getReportRsBean()
	{
		// Null until a reportUser element has started; if several appear, only the last one's bean
		// remains.
		return reportRsBean;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		super.characters(ch, start, length);
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException
	{
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("resultMessage"))
		{
			// Taken from resultMessage, so for <resultMessage>ok</resultMessage> getResultCode
			// returns "ok".
			resultCode = builder.toString();
		}else if (localName.equalsIgnoreCase("id"))
		{
			// 取id值
			if(bnodelist)
			{
				reportRsBean.setId(builder.toString());
				Log.i("eventid#################", builder.toString());
				nodeindex++;
			}
		}else if (localName.equalsIgnoreCase("type"))
		{
			if(bnodelist)
			{
				reportRsBean.setType(builder.toString());
				Log.i("eventsrc#################", builder.toString());
				nodeindex++;
			}
		}else if (localName.equalsIgnoreCase("content"))
		{
			if(bnodelist)
			{
				reportRsBean.setContent(builder.toString());
				Log.i("eventsrc#################", builder.toString());
				nodeindex++;
			}
		}else if (localName.equalsIgnoreCase("state"))
		{
			if(bnodelist)
			{
				reportRsBean.setState(builder.toString());
				Log.i("eventsrc#################", builder.toString());
				nodeindex++;
			}
		}
		else if (localName.equalsIgnoreCase("createTime"))
		{
			if(bnodelist)
			{
				reportRsBean.setCreateTime(builder.toString());
				Log.i("eventsrc#################", builder.toString());
				nodeindex++;
			}
		}
		else if (localName.equalsIgnoreCase("endTime"))
		{
			if(bnodelist)
			{
				reportRsBean.setEndTime(builder.toString());
				Log.i("eventsrc#################", builder.toString());
				nodeindex++;
			}
		}
		
		
		
		// Emptied after every end tag so a parent's end tag never sees its children's text.
		builder.setLength(0);
	}

	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();
		// Reset per parse so a reply without resultMessage yields "".
		resultCode = "";
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, name, attributes);
		// Cleared at start tags too, so whitespace before a child's start tag stays out of its value.
		builder.setLength(0);
		if (localName.equalsIgnoreCase("reportUser"))
		{
			bnodelist = true;
			// Each reportUser start creates a fresh bean and drops the previous one.
			reportRsBean= new ReportRsBean();
		}
		
	}

}
