package cn.com.ixvelor.tools;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.converter.WordToHtmlConverter;
import org.w3c.dom.Document;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * @Description:把Word(.doc)文档转成HTML文件，存放在SdcardInfo.File_Html下
 */
public class Office2Html {
	private String docPath;

	public Office2Html(String docPath) {
		this.docPath = docPath;
	}

	/**
	 * @return 生成的HTML文件的file://地址
	 */
	public String read() throws Exception {
		File docFile = new File(docPath);
		// The name is cut at its first dot, so "a.b.doc" becomes "a.html", and a name with no dot
		// makes substring throw StringIndexOutOfBoundsException.
		String docName = docFile.getName();
		// 与PolicyLawsDetailActivity查找缓存的文件名一致：截取到第一个点
		File htmlFile = new File(SdcardInfo.File_Html + "/"
				+ docName.substring(0, docName.indexOf(".")) + ".html");
		// Creates the folder first, because the transformer writes into it without creating
		// folders.
		htmlFile.getParentFile().mkdirs();
		InputStream in = new FileInputStream(docFile);
		try {
			WordToHtmlConverter converter = new WordToHtmlConverter(
					DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
			// HWPFDocument reads only the binary .doc format and throws on other input; every
			// exception propagates to the caller.
			converter.processDocument(new HWPFDocument(in));
			Document htmlDocument = converter.getDocument();
			Transformer serializer = TransformerFactory.newInstance().newTransformer();
			serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			serializer.setOutputProperty(OutputKeys.METHOD, "html");
			// Writing to an existing HTML file overwrites it.
			serializer.transform(new DOMSource(htmlDocument), new StreamResult(htmlFile));
		} finally {
			// The input stream is closed whether or not conversion succeeds.
			in.close();
		}
		return "file://" + htmlFile.getAbsolutePath();
	}

}
