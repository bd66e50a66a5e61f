/*
 * Parses indented XML replies with the app's SAX handlers and checks that each value comes back
 * without the whitespace between elements. parse builds a namespace-aware parser, feeds it the
 * UTF-8 bytes and returns the same handler so its getters can be read directly.
 */
package cn.com.ixvelor.xmlhandler;

import static org.junit.Assert.assertEquals;

import cn.com.ixvelor.wybl.MsgStateHandler;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.helpers.DefaultHandler;

/** The SAX handlers read values of an indented reply without the whitespace between elements. */
@RunWith(RobolectricTestRunner.class)
public class XmlHandlersTest {
	static <T extends DefaultHandler> T parse(String xml, T handler) throws Exception {
		SAXParserFactory f = SAXParserFactory.newInstance();
		f.setNamespaceAware(true);
		f.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
		return handler;
	}

	@Test
	public void indentedRepliesGiveBareValues() throws Exception {
		String reply = "<returnMessage>\n  <resultCode>1</resultCode>\n  <resultMessage>操作成功</resultMessage>\n"
				+ "  <reportUser>\n    <id>7</id>\n    <tel>13800000001</tel>\n  </reportUser>\n</returnMessage>";
		assertEquals("1", parse(reply, new RegisterXmlHandler()).getResultCode());
		// The same reply read by ReportRsXmlHandler: its getResultCode yields the resultMessage
		// text.
		assertEquals("操作成功", parse(reply, new ReportRsXmlHandler()).getResultCode());
		MsgStateHandler states = parse("<returnMessage>\n  <resultCode>1</resultCode>\n  <stateMsg>\n    <msgid>m1</msgid>\n"
				+ "    <state>2</state>\n  </stateMsg>\n</returnMessage>", new MsgStateHandler());
		assertEquals("1", states.getresultCode());
		// Each stateMsg element becomes one entry in the task list.
		assertEquals("m1", states.getTaskList().get(0).getMsgid());
		assertEquals("2", states.getTaskList().get(0).getState());
	}
}
