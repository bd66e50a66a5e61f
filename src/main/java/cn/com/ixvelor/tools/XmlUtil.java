/*
 * Builds small XML strings with dom4j and converts between XML and the bean classes with XStream.
 * getXml and getEjXml create a root element with one child per entry of params, filled from the
 * value at the same index. convertXmlToReturnMessage reads a ReturnMessage with element aliases,
 * and convertObjectToXml writes any object with most of the same aliases. Each method builds its
 * own document or XStream, so no state is shared between calls.
 */
package cn.com.ixvelor.tools;

import cn.com.ixvelor.bean.MsgSource;
import cn.com.ixvelor.bean.MsgSourceMedia;
import cn.com.ixvelor.bean.ReportUser;
import cn.com.ixvelor.bean.ReportUserIntegarl;
import cn.com.ixvelor.bean.ReturnMessage;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class XmlUtil {
	
	
	
	/**
	 * params and values are paired by index, so values must be at least as long as params or an
	 * ArrayIndexOutOfBoundsException is thrown; extra values are ignored. For example, root "req",
	 * params {"a"} and values {"1"} give an XML declaration followed by <req><a>1</a></req>.
	 */
	public static String getXml(String rootName , String[] params, String[] values){
		Document doc = DocumentHelper.createDocument();
		doc.setXMLEncoding("utf-8");
		Element rootElement = DocumentHelper.createElement(rootName);
		doc.setRootElement(rootElement);
		for (int i = 0 ; i < params.length ; i ++){
			Element methodElement = rootElement.addElement(params[i]);
			methodElement.addText(values[i]);
		}
		return doc.asXML();
	}
	
	/**
	 * Builds an XML document whose elements are named by params and filled with values;
	 * the "reportUser" element instead gets child elements from ejParams and ejValues.
	 */
	public static String getEjXml(String rootName , String[] params, String[] values, String[] ejParams,
			String[] ejValues){
		Document doc = DocumentHelper.createDocument();
		doc.setXMLEncoding("utf-8");
		Element rootElement = DocumentHelper.createElement(rootName);
		doc.setRootElement(rootElement);
		for (int i = 0 ; i < params.length ; i ++){
			Element methodElement = rootElement.addElement(params[i]);
			// values[i] is not used at a "reportUser" position, but values must still be at least
			// as long as params; ejParams and ejValues are paired by index in the same way.
			if(!params[i].equals("reportUser"))
				methodElement.addText(values[i]);
			else{
				for(int j = 0 ; j < ejParams.length ; j ++){
					Element methodEjElement = methodElement.addElement(ejParams[j]);
					methodEjElement.addText(ejValues[j]);
				}
			}
		}
		return doc.asXML();
	}
	
	public static ReturnMessage convertXmlToReturnMessage(String xml) {
		XStream stream = new XStream(new DomDriver());
		// Only types in cn.com.ixvelor.bean and its subpackages may be read. Other types in the
		// XML are rejected.
		XStream.setupDefaultSecurity(stream);
		stream.allowTypesByWildcard(new String[] { "cn.com.ixvelor.bean.**" });
		// Each alias maps an element name in the incoming XML to a bean class, so the XML can use
		// short names instead of fully qualified class names.
		stream.alias("returnMessage", ReturnMessage.class);
		stream.alias("reportUser", ReportUser.class);
		stream.alias("msgSource", MsgSource.class);
		stream.alias("msgSourceMedia", MsgSourceMedia.class);
		// An element carrying this fully qualified name is read as ReportUserIntegarl.
		stream.alias("cn.com.ixvelor.pubcm.pojo.ReportUserIntegralLog", ReportUserIntegarl.class);
		ReturnMessage rm = (ReturnMessage) stream.fromXML(xml);
		return rm;
	}
	
	public static String convertObjectToXml(Object object) {
		XStream stream = new XStream(new DomDriver());
		// Writing uses the same aliases as reading except the ReportUserIntegarl one, so such an
		// object is written under XStream's default name for its class.
		stream.alias("returnMessage", ReturnMessage.class);
		stream.alias("reportUser", ReportUser.class);
		stream.alias("msgSource", MsgSource.class);
		stream.alias("msgSourceMedia", MsgSourceMedia.class);
		String xml = stream.toXML(object);
		return xml;
	}

}
