/*
 * SAX handler that builds reply and processing-result lists from one response. A reply or dealwith
 * start tag creates a fresh bean, the end tags of its children set fields on that current bean,
 * and its own end tag appends it to the matching list. resultCode and the joined media string are
 * kept separately, so the getters are meaningful only after parsing ends.
 */
package cn.com.ixvelor.wybl;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 回复信息xml解析类，解析getReply(msgId)和getReplys(msgId, pregettime)返回的文本：
 *
 * <pre>
 * &lt;returnMessage&gt;
 *   &lt;resultCode&gt;1&lt;/resultCode&gt;                      1 也用于没有回复的时候
 *   &lt;reply&gt;                                        0..n 条，按时间先后
 *     &lt;createtime&gt;yyyy-MM-dd HH:mm:ss&lt;/createtime&gt;
 *     &lt;replytxt&gt;回复内容&lt;/replytxt&gt;
 *   &lt;/reply&gt;
 *   &lt;dealwith&gt;                                     0..n 条处理结果
 *     &lt;dealresult&gt;处理结果&lt;/dealresult&gt;
 *     &lt;finishtime&gt;yyyy-MM-dd HH:mm:ss&lt;/finishtime&gt;
 *     &lt;media&gt;2014/5/26/消息id/a.jpg;...&lt;/media&gt;       down_url下的相对路径，可空
 *   &lt;/dealwith&gt;
 * &lt;/returnMessage&gt;
 * </pre>
 *
 * getReplys只返回晚于pregettime(毫秒)的回复和处理结果。getMedia把所有media用;连接。
 */
public class ReplyHandler extends DefaultHandler {
	private StringBuilder builder = new StringBuilder();
	private ArrayList<ReplyBean> replylist = new ArrayList<ReplyBean>();
	private ArrayList<DealWithBean> resultlist = new ArrayList<DealWithBean>();
	private ReplyBean rBean;
	private DealWithBean dBean;
	/**
	 * Starts empty rather than null, so an empty code means the response had no resultCode
	 * element.
	 */
	private String resultCode = "";
	/**
	 * Each non-empty media value is added with a trailing semicolon: "a.jpg" then "b.jpg;c.jpg"
	 * gives "a.jpg;b.jpg;c.jpg;".
	 */
	private String media = "";

	public String getresultCode() {
		return resultCode;
	}

	public ArrayList<ReplyBean> getReplyList() {
		return replylist;
	}

	public ArrayList<DealWithBean> getResultList() {
		return resultlist;
	}

	public String getMedia() {
		return media;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		builder.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if (name.equalsIgnoreCase("reply")) {
			rBean = new ReplyBean();
		} else if (name.equalsIgnoreCase("dealwith")) {
			dBean = new DealWithBean();
		}
		// Resetting at every start tag means each end tag sees only its own element's text.
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		String text = builder.toString().trim();
		if (name.equalsIgnoreCase("resultCode")) {
			resultCode = text;
		} else if (name.equalsIgnoreCase("createtime")) {
			// Expects createtime only inside a reply; before the first reply start tag rBean is
			// null.
			rBean.setCreatetime(text);
		} else if (name.equalsIgnoreCase("replytxt")) {
			rBean.setReplytxt(text);
		} else if (name.equalsIgnoreCase("reply")) {
			// Adding the current bean is safe because the next reply start tag replaces rBean
			// instead of reusing it.
			replylist.add(rBean);
		} else if (name.equalsIgnoreCase("dealresult")) {
			dBean.setDealresult(text);
		} else if (name.equalsIgnoreCase("finishtime")) {
			dBean.setFinishtime(text);
		} else if (name.equalsIgnoreCase("media") && text.length() > 0) {
			// Reached only for non-empty text; an empty media element falls through and leaves
			// that result's mediaString unset.
			dBean.setMediaString(text);
			// Collects media from every dealwith element, not only the current one.
			media = media + text + ";";
		} else if (name.equalsIgnoreCase("dealwith")) {
			resultlist.add(dBean);
		}
		builder.setLength(0);
	}
}
