// Stands in for the city's server that the app talks to: SOAP 1.1 at /sspws/services/SspService and
// /sspws/services/OtherService (methods in CityService), HTTP downloads under /ssp/doc/, /ssp/soft/,
// /ssp/flfg/ (law pages made from the laws' .doc files) and /ssp/down/ (uploaded files), all on
// 127.0.0.1:18080, and the file upload/download socket protocol of socket.SocketClient on
// 127.0.0.1:18081. start() runs it in-process; main() runs it standalone.
package cn.com.ixvelor.stubserver;

import cn.com.ixvelor.bean.ReturnMessage;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hwpf.extractor.WordExtractor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CityServer {
	static final String HOST = "127.0.0.1";
	static final int HTTP_PORT = 18080, SOCKET_PORT = 18081;
	static final String BASE = "http://" + HOST + ":" + HTTP_PORT;
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static File store;
	private static boolean started;
	/** SOAP methods and download paths that answer with an error, as a server that is down would. */
	static final java.util.Set<String> failing = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("City server stand-in on " + BASE + " and socket port " + SOCKET_PORT);
		Thread.currentThread().join();
	}

	public static synchronized void start() throws IOException {
		if (away()) {
			onHome("start");
			return;
		}
		if (started) return;
		store = Files.createTempDirectory("cityserver-down").toFile();
		HttpServer http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
		http.createContext("/sspws/services/", CityServer::soap);
		http.createContext("/ssp/", CityServer::download);
		http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "city-http"); t.setDaemon(true); return t; }));
		http.start();
		ServerSocket sockets = new ServerSocket(SOCKET_PORT, 50, InetAddress.getByName(HOST));
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket s = sockets.accept();
					Thread t = new Thread(() -> transfer(s), "city-socket");
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "city-socket-accept");
		accept.setDaemon(true);
		accept.start();
		started = true;
	}

	// ---- SOAP ----

	static void soap(HttpExchange ex) throws IOException {
		String service = ex.getRequestURI().getPath().substring("/sspws/services/".length());
		String method = "", reply;
		int status = 200;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().parse(ex.getRequestBody());
			Element call = firstChild((Element) doc.getElementsByTagNameNS(ENV, "Body").item(0));
			method = call.getLocalName();
			Map<String, String> params = new LinkedHashMap<String, String>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) params.put(n.getLocalName(), n.getTextContent());
			}
			if (failing.contains(method)) throw new IOException("service unavailable");
			String text = CityService.call(service, method, params);
			if (text == null) {
				status = 500;
				reply = fault("soap:Client", "No such operation '" + method + "' on " + service);
			} else {
				reply = "<soap:Body><ns:" + method + "Response xmlns:ns=\"" + BASE + "/sspws/services/" + service + "\"><return>"
						+ esc(text) + "</return></ns:" + method + "Response></soap:Body>";
			}
		} catch (Exception e) {
			status = 500;
			reply = fault("soap:Server", method + ": " + e);
		}
		byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\">" + reply
				+ "</soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static Element firstChild(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) return (Element) n;
		}
		throw new IllegalArgumentException("empty SOAP body");
	}

	static String fault(String code, String text) {
		return "<soap:Body><soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + esc(text)
				+ "</faultstring></soap:Fault></soap:Body>";
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#13;");
	}

	// ---- HTTP downloads ----

	static void download(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/ssp/".length());
		int slash = path.indexOf('/');
		String area = slash < 0 ? "" : path.substring(0, slash), rest = slash < 0 ? "" : path.substring(slash + 1);
		byte[] body = null;
		if (!rest.isEmpty() && !rest.contains("..")) {
			if (area.equals("flfg")) {
				body = lawPage(rest);
			} else {
				File f = area.equals("down") ? stored(rest)
						: area.equals("doc") || area.equals("soft") ? new File(CityService.DATA, area + "/" + rest) : null;
				if (f != null && f.isFile()) body = Files.readAllBytes(f.toPath());
			}
		}
		if (body == null || failing.contains(area + "/" + rest)) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** The HTML page of law <id>.html, made from the text of its .doc under doc/. */
	static byte[] lawPage(String name) throws IOException {
		try {
			if (!name.endsWith(".html")) return null;
			JsonObject law = CityService.find(CityService.load("laws.json"), "id", name.substring(0, name.length() - 5));
			if (law == null) return null;
			StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
					.append(esc(CityService.str(law, "name"))).append("</title></head><body>");
			try (InputStream in = new FileInputStream(new File(CityService.DATA, "doc/" + CityService.str(law, "path")))) {
				for (String p : new WordExtractor(in).getParagraphText()) {
					if (!p.trim().isEmpty()) sb.append("<p>").append(esc(p.trim())).append("</p>");
				}
			}
			return sb.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** Where an uploaded file with the stored path lands. */
	static File stored(String path) {
		return new File(store, path);
	}

	// ---- socket upload / download ----

	static void transfer(Socket s) {
		try (Socket sock = s) {
			InputStream in = new BufferedInputStream(sock.getInputStream());
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			while (!head.toString("UTF-8").endsWith("</request>")) {
				int b = in.read();
				if (b < 0 || head.size() > 65536) return;
				head.write(b);
			}
			while (in.available() > 0) in.read(); // the line ends after the request
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			Element req = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(head.toByteArray())).getDocumentElement();
			String type = text(req, "type");
			DataOutputStream out = new DataOutputStream(sock.getOutputStream());
			if ("upload".equals(type)) {
				String name = text(req, "name");
				long size = Long.parseLong(text(req, "size").trim());
				out.writeByte(1);
				out.flush();
				byte[] data = new byte[(int) size];
				new DataInputStream(in).readFully(data);
				ReturnMessage rm = new ReturnMessage();
				if (name.isEmpty() || name.contains("..")) {
					rm.setResultCode("0");
					rm.setResultMessage("操作失败_路径不正确");
				} else {
					File dest = stored(name);
					dest.getParentFile().mkdirs();
					Files.write(dest.toPath(), data);
					rm.setResultCode("1");
					rm.setResultMessage(name);
				}
				out.writeUTF(CityService.XS.toXML(rm));
				out.flush();
			} else if ("download".equals(type)) {
				String path = text(req, "path");
				File src = path.contains("..") ? null : stored(path);
				if (src == null || !src.isFile()) return;
				out.writeLong(src.length());
				out.write(Files.readAllBytes(src.toPath()));
				out.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static String text(Element req, String tag) {
		Node n = req.getElementsByTagName(tag).item(0);
		return n == null ? "" : n.getTextContent();
	}

	// ---- for tests: seed and inspect the server's state ----
	// Robolectric loads test classes once per sandbox; every copy hands on to the one in the system
	// class loader, which holds the ports and the state.

	static boolean away() {
		return CityServer.class.getClassLoader() != ClassLoader.getSystemClassLoader() && home() != null;
	}

	static Class<?> home() {
		try {
			return Class.forName(CityServer.class.getName(), true, ClassLoader.getSystemClassLoader());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	static Object onHome(String name, Object... args) {
		try {
			for (java.lang.reflect.Method m : home().getMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) return m.invoke(null, args);
			}
			throw new NoSuchMethodException(name);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Forgets every user, report, consultation and answer, and the test's version and date. */
	public static void reset() {
		if (away()) { onHome("reset"); return; }
		CityService.reset();
		failing.clear();
	}

	/** Makes a SOAP method, or a download path such as "soft/ssp.apk", answer with an error until reset. */
	public static void fail(String name) {
		if (away()) { onHome("fail", name); return; }
		failing.add(name);
	}

	/** The version checkVersion compares with (null: the one in server.properties). */
	public static void setCurrentVersion(String version) {
		if (away()) { onHome("setCurrentVersion", version); return; }
		synchronized (CityService.class) {
			CityService.currentVersion = version;
		}
	}

	/** Makes the server's today the given day (null: the real one). */
	public static void setToday(LocalDate day) {
		if (away()) { onHome("setToday", day); return; }
		synchronized (CityService.class) {
			CityService.today = day;
		}
	}

	/** The verification code registerUser last sent to tel and not yet used, or null. */
	public static String pendingCode(String tel) {
		if (away()) return (String) onHome("pendingCode", tel);
		synchronized (CityService.class) {
			return CityService.pendingCodes.get(tel);
		}
	}

	/** The ids of the reports made from this phone, newest first. */
	@SuppressWarnings("unchecked")
	public static List<String> reportIds(String tel) {
		if (away()) return (List<String>) onHome("reportIds", tel);
		synchronized (CityService.class) {
			List<String> ids = new ArrayList<String>();
			for (CityService.Report r : CityService.reports.values()) {
				if (r.tel.equals(tel)) ids.add(r.ms.getId());
			}
			ids.sort(Comparator.comparing(Integer::valueOf, Comparator.reverseOrder()));
			return ids;
		}
	}

	/** A city staff reply to a report; state "0" (waiting) becomes "1" (in hand). */
	public static void addReply(String msgId, String text) {
		if (away()) { onHome("addReply", msgId, text); return; }
		synchronized (CityService.class) {
			CityService.Report r = CityService.reports.get(msgId);
			r.replies.add(new CityService.Note(System.currentTimeMillis(), text));
			if ("0".equals(r.ms.getState())) r.ms.setState("1");
		}
	}

	/** Closes a report with a deal result (state "2"); media: stored paths joined by ";", or "". */
	public static void dealMsg(String msgId, String result, String media) {
		if (away()) { onHome("dealMsg", msgId, result, media); return; }
		synchronized (CityService.class) {
			CityService.Report r = CityService.reports.get(msgId);
			r.ms.setDealResult(result);
			r.ms.setState("2");
			r.dealTime = System.currentTimeMillis();
			r.dealMedia = media;
		}
	}

	/** Publishes a warning now (newstype "1" to "4"), besides those in warnings.json; returns its id. */
	public static String addWarning(String newstype, String title, String content) {
		if (away()) return (String) onHome("addWarning", newstype, title, content);
		synchronized (CityService.class) {
			JsonObject o = new JsonObject();
			o.addProperty("id", "w" + CityService.nextId++);
			o.addProperty("newstype", newstype);
			o.addProperty("title", title);
			o.addProperty("content", content);
			long now = System.currentTimeMillis();
			o.addProperty("createtime", CityService.time(now));
			o.addProperty("millis", now);
			CityService.newWarnings.add(o);
			return o.get("id").getAsString();
		}
	}

	/** The city's reply to the consultation with this id. */
	public static void replyConsult(String id, String reply) {
		if (away()) { onHome("replyConsult", id, reply); return; }
		synchronized (CityService.class) {
			for (CityService.Consult c : CityService.consults) {
				if (c.id.equals(id)) c.reply = reply;
			}
		}
	}

	/** The file an upload stored under this path. */
	public static File storedFile(String path) {
		if (away()) return (File) onHome("storedFile", path);
		return stored(path);
	}
}
