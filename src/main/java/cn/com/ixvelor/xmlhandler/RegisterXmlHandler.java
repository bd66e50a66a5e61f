/*
 * Parses a registration reply with SAX, collecting each element's text in a buffer and, at the
 * element's end tag, storing it as the result code or as one field of a RegisterBean. The bean is
 * created when a reportUser start tag is seen, and from then on the field tags fill it. Callers
 * run the parse with this handler and then read getResultCode and getRegisterBean. startDocument
 * resets only resultCode, so the bean and the reportUser flag carry over if one instance parses
 * two documents.
 */
package cn.com.ixvelor.xmlhandler;

import android.util.Log;

import cn.com.ixvelor.bean.RegisterBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RegisterXmlHandler extends DefaultHandler
{
	/**
	 * Holds the text seen since the last start or end tag, so at an end tag it contains exactly
	 * that element's text, e.g. "13800000000" for <tel>13800000000</tel>.
	 */
	private StringBuilder builder = new StringBuilder();
	private String resultCode = "";
	private int nodeindex = 0;
	/**
	 * Set true at the first reportUser start tag and never cleared here, so field tags are stored
	 * only after that point; earlier id or tel elements are ignored.
	 */
	private boolean bnodelist= false;
	private RegisterBean registerBean;
	
	public String getResultCode()
	{
		return resultCode;
	}
	
	public RegisterBean getRegisterBean()
	{
		// Null until a reportUser element has started; after several reportUser elements only the
		// last one's bean is returned.
		return registerBean;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		super.characters(ch, start, length);
		// Appends because SAX may deliver one text node in several calls.
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException
	{
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("resultCode"))
		{
			// Stored whether or not a reportUser element was seen, so a reply that has only a
			// resultCode still yields it.
			resultCode = builder.toString();
		}else if (localName.equalsIgnoreCase("id"))
		{
			// 取id值
			if(bnodelist)
			{
				registerBean.setId(builder.toString());
				Log.i("eventid#################", builder.toString());
				nodeindex++;
			}
		}else if (localName.equalsIgnoreCase("tel"))
		{
			if(bnodelist)
			{
				registerBean.setTel(builder.toString());
				Log.i("eventsrc#################", builder.toString());
				nodeindex++;
			}
		}else if (localName.equalsIgnoreCase("validity"))
		{
			if(bnodelist)
			{
				registerBean.setValidity(builder.toString());
				Log.i("eventsrc#################", builder.toString());
				nodeindex++;
			}
		}else if (localName.equalsIgnoreCase("vcode"))
		{
			if(bnodelist)
			{
				registerBean.setVcode(builder.toString());
				nodeindex++;
			}
		}
		else if (localName.equalsIgnoreCase("createTime"))
		{
			if(bnodelist)
			{
				registerBean.setCreateTime(builder.toString());
				Log.i("eventsrc#################", builder.toString());
				nodeindex++;
			}
		}
		else if (localName.equalsIgnoreCase("name"))
		{
			if(bnodelist)
			{
				registerBean.setName(builder.toString());
				Log.i("eventsrc#################", builder.toString());
				nodeindex++;
			}
		}else if (localName.equalsIgnoreCase("password"))
		{
			if(bnodelist)
			{
				registerBean.setPassword(builder.toString());
				nodeindex++;
			}
		}
		
		
		
		// Clearing after every end tag keeps a child's text out of the text read at its parent's
		// end tag.
		builder.setLength(0);
	}

	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();
		// Reset per document so a reply without resultCode leaves it as "".
		resultCode = "";
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, name, attributes);
		// Cleared at start tags too, so whitespace between elements stays out of the values.
		builder.setLength(0);
		if (localName.equalsIgnoreCase("reportUser"))
		{
			bnodelist = true;
			// A new bean for each reportUser start tag replaces the previous one.
			registerBean= new RegisterBean();
		}
		
	}

}
