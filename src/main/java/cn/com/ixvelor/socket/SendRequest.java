/*
 * Builds the two XML request messages sent ahead of a socket transfer: an upload request with
 * type, name and size children, and a download request with type and path children. Each sits
 * under a request root and is returned as a single serialised string.
 */
package cn.com.ixvelor.socket;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class SendRequest {
	/**
	 * @Description:构建上传文件请求
	 * @param type
	 * @param path
	 * @param size
	 * @return
	 */
	public static String sendRequest(String type, String path, String size) {
		Document doc = new Document();
		Element root = new Element("request");
		doc.setRootElement(root);
		Element code = new Element("type");
		code.setText(type);
		// The upload request carries the path under an element called name, while getRequest puts
		// it under an element called path.
		Element epath = new Element("name");
		epath.setText(path);
		Element esize = new Element("size");
		esize.setText(size);
		root.addContent(code);
		root.addContent(epath);
		root.addContent(esize);
		XMLOutputter docWriter = new XMLOutputter();
		return docWriter.outputString(doc);
	}

	/**
	 * @Description:构建下载文件请求
	 * @param type
	 * @param path
	 * @return
	 */
	public static String getRequest(String type, String path) {
		Document doc = new Document();
		Element root = new Element("request");
		doc.setRootElement(root);
		Element code = new Element("type");
		code.setText(type);
		Element epath = new Element("path");
		epath.setText(path);
		root.addContent(code);
		root.addContent(epath);
		XMLOutputter docWriter = new XMLOutputter();
		return docWriter.outputString(doc);
	}
}
