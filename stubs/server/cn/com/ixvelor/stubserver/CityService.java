// Stands in for the city's server behind the app's SOAP web service: the methods of SspService and
// OtherService. Users, reports and their media, integral logs, replies, deal results, consultations
// and day-question answers live in memory; what city staff publish (hotlines, warnings, news, laws,
// offices, day questions, the current version) is read from the data files in stubs/data.
//
// Replies of getReply(msgId) and getReplys(msgId, pregettime), the shape wybl.ReplyHandler reads:
//   <returnMessage><resultCode>1</resultCode>
//     <reply><createtime>yyyy-MM-dd HH:mm:ss</createtime><replytxt>text</replytxt></reply> ...
//     <dealwith><dealresult>text</dealresult><finishtime>yyyy-MM-dd HH:mm:ss</finishtime><media>a;b</media></dealwith>
//   </returnMessage>
// getReplys keeps only the replies and the deal result later than pregettime (milliseconds).
package cn.com.ixvelor.stubserver;

import cn.com.ixvelor.bean.MsgSource;
import cn.com.ixvelor.bean.MsgSourceMedia;
import cn.com.ixvelor.bean.ReportUser;
import cn.com.ixvelor.bean.ReportUserIntegarl;
import cn.com.ixvelor.bean.ReturnMessage;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.function.Predicate;

class CityService {
	static final int REPORT_SCORE = 5;
	static final File DATA = new File("stubs/data");

	static class User {
		ReportUser u;
		String realname, address;
		List<ReportUserIntegarl> log = new ArrayList<ReportUserIntegarl>();
		int total;
	}

	static class Note {
		long time;
		String text;
		Note(long time, String text) { this.time = time; this.text = text; }
	}

	static class Report {
		MsgSource ms;
		String tel;
		boolean awarded;
		List<Note> replies = new ArrayList<Note>();
		long dealTime;
		String dealMedia = "";
	}

	static class Consult {
		String id, tel, question, reply = "";
		long time;
	}

	static final Map<String, User> users = new HashMap<String, User>();
	static final Map<String, String> pendingCodes = new HashMap<String, String>();
	static final Map<String, Report> reports = new HashMap<String, Report>();
	static final List<Consult> consults = new ArrayList<Consult>();
	static final Map<String, String> dayAnswers = new HashMap<String, String>();
	static final JsonArray newWarnings = new JsonArray();
	static String currentVersion;
	static LocalDate today;
	static int nextId = 1000;
	static final Random random = new Random();
	static final XStream XS = new XStream(new DomDriver());
	static {
		XStream.setupDefaultSecurity(XS);
		XS.allowTypesByWildcard(new String[] { "cn.com.ixvelor.bean.**" });
		XS.alias("returnMessage", ReturnMessage.class);
		XS.alias("reportUser", ReportUser.class);
		XS.alias("msgSource", MsgSource.class);
		XS.alias("msgSourceMedia", MsgSourceMedia.class);
		XS.alias("cn.com.ixvelor.pubcm.pojo.ReportUserIntegralLog", ReportUserIntegarl.class);
		XS.setMode(XStream.NO_REFERENCES);
	}

	static synchronized void reset() {
		users.clear(); pendingCodes.clear(); reports.clear(); consults.clear(); dayAnswers.clear();
		while (newWarnings.size() > 0) newWarnings.remove(0);
		currentVersion = null;
		today = null;
	}

	static LocalDate today() {
		return today != null ? today : LocalDate.now();
	}

	/** The reply text of method on service ("SspService" or "OtherService"), or null if it has no such method. */
	static synchronized String call(String service, String m, Map<String, String> p) throws Exception {
		if ("SspService".equals(service)) {
			switch (m) {
			case "login": return login(p.get("tel"), p.get("password"));
			case "checkVersion": return checkVersion(p.get("version"));
			case "registerUser": return registerUser(p.get("telphone"));
			case "verifyCode": return p.get("vcode") != null && p.get("vcode").equals(pendingCodes.get(p.get("tel")))
					? rm("1", "操作成功") : rm("0", "操作失败_验证码不正确");
			case "updateUser": return updateUser((ReportUser) XS.fromXML(p.get("paramsXml")));
			case "changPwd": return changPwd(p.get("pwd"), p.get("telphone"), p.get("yzm"));
			case "queryUser": return queryUser(p.get("tel"));
			case "queryUserIntegarl": return queryUserIntegarl(p.get("tel"), p.get("count"), p.get("page"));
			case "modifyUser": return modifyUser(p);
			case "saveMsg": return saveMsg((MsgSource) XS.fromXML(p.get("paramsXML")));
			case "saveMsgMedia": return saveMsgMedia((MsgSourceMedia) XS.fromXML(p.get("paramsXml")));
			case "confirmSaveMsg": return confirmSaveMsg(p.get("id"), p.get("isSuccess"));
			case "queryMsgByUserId": return queryMsgByUserId(p.get("paramsXml"), p.get("count"), p.get("page"));
			case "queryMsg": return queryMsg(p.get("id"));
			case "getReply": return replies(p.get("msgId"), -1);
			case "getReplys": return replies(p.get("msgId"), toLong(p.get("pregettime"), 0));
			case "getWorkHotline": return orError(() -> jsonList(load("hotlines.json"), o -> true, "nodata"));
			case "getIntegExchang": return getIntegExchang();
			}
		} else if ("OtherService".equals(service)) {
			switch (m) {
			case "getIsWork": return today().getDayOfWeek() == DayOfWeek.SATURDAY
					|| today().getDayOfWeek() == DayOfWeek.SUNDAY ? "nowork" : "work";
			case "getEarlywarningList": return earlywarnings(p);
			case "getEarlywarningDetail": return earlywarningDetail(p.get("id"));
			case "getPartments": return orError(() -> jsonList(load("partments.json"),
					o -> str(o, "partname").contains(nz(p.get("partname_like"))), "nodata"));
			case "getLawHtml": return find(load("laws.json"), "id", p.get("lawid")) != null ? p.get("lawid") + ".html" : "nodata";
			case "getLawsList": return jsonList(load("laws.json"), o -> true, "nodata");
			case "getNewsList": return news(p);
			case "getDayTopic": return dayTopic();
			case "answerDayTopic": return answerDayTopic(nz(p.get("tel")), p.get("topicid"), p.get("optionid"));
			case "saveAdvice": return saveAdvice(p.get("tel"), p.get("content"));
			case "getConsultList": return consultList(p.get("tel"), p.get("_pageNum"), p.get("_pageCount"));
			}
		}
		return null;
	}

	// ---- users ----

	static String rm(String code, String msg, Object... body) {
		return rm(code, msg, Arrays.asList(body));
	}

	static String rm(String code, String msg, List<?> body) {
		ReturnMessage r = new ReturnMessage();
		r.setResultCode(code);
		r.setResultMessage(msg);
		r.setResultBody(new ArrayList<Object>(body));
		return XS.toXML(r);
	}

	static ReportUser out(User user) {
		ReportUser r = (ReportUser) XS.fromXML(XS.toXML(user.u));
		r.setVcode(null);
		r.setTotalIntegral(user.total);
		return r;
	}

	static String login(String tel, String password) {
		User user = users.get(tel);
		if (user == null) return rm("0", "用户不存在");
		if (!user.u.getPassword().equals(password)) return rm("0", "密码错误");
		return rm("1", "登录成功", out(user));
	}

	static String checkVersion(String version) throws Exception {
		Properties server = props();
		String current = currentVersion != null ? currentVersion : server.getProperty("version");
		if (compareVersions(current, version) > 0) return rm("0", CityServer.BASE + "/ssp/soft/" + server.getProperty("apk"));
		return rm("1", "当前已是最新版本");
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = nz(b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? (int) toLong(x[i], 0) : 0, i < y.length ? (int) toLong(y[i], 0) : 0);
			if (d != 0) return d;
		}
		return 0;
	}

	static String registerUser(String tel) {
		ReportUser r = new ReportUser();
		r.setTel(tel);
		if (tel == null || !tel.matches("\\d{11}")) return rm("0", "操作失败_手机号码不正确", r);
		String code = String.format("%06d", random.nextInt(1000000));
		pendingCodes.put(tel, code);
		// a registered user gets the code by SMS too (for a password reset), but not in the reply
		if (users.containsKey(tel)) return rm("0", "操作失败_用户已注册", r);
		r.setVcode(code);
		return rm("1", "操作成功", r);
	}

	static String updateUser(ReportUser in) {
		String tel = in.getTel();
		User user = users.get(tel);
		boolean registration = in.getPassword() != null && in.getName() != null;
		if (user == null) {
			if (!registration || !pendingCodes.containsKey(tel)) return rm("yzmerror", "操作失败_验证码不正确");
			pendingCodes.remove(tel);
			user = new User();
			user.u = new ReportUser();
			user.u.setTel(tel);
			users.put(tel, user);
		} else if (registration) {
			return rm("hadregister", "操作失败_用户已注册");
		}
		if (in.getPassword() != null) user.u.setPassword(in.getPassword());
		if (in.getName() != null) user.u.setName(in.getName());
		if (in.getSex() != null) user.u.setSex(in.getSex());
		if (in.getEmail() != null) user.u.setEmail(in.getEmail());
		return rm("1", "操作成功");
	}

	static String changPwd(String pwd, String tel, String yzm) {
		User user = users.get(tel);
		if (user == null) return rm("0", "操作失败_用户不存在");
		if (yzm == null || !yzm.equals(pendingCodes.get(tel))) return rm("yzmerror", "操作失败_验证码不正确");
		// no password yet: the reset screen only checks the code, which stays for the reset itself
		if (pwd == null || pwd.isEmpty()) return rm("1", "操作成功");
		pendingCodes.remove(tel);
		user.u.setPassword(pwd);
		return rm("good", "操作成功");
	}

	static String queryUser(String tel) {
		User user = users.get(tel);
		return user == null ? rm("0", "用户不存在") : rm("1", "操作成功", out(user));
	}

	static String queryUserIntegarl(String tel, String count, String page) {
		User user = users.get(tel);
		if (user == null) return rm("0", "用户不存在");
		List<ReportUserIntegarl> log = new ArrayList<ReportUserIntegarl>(user.log);
		java.util.Collections.reverse(log);
		return rm("1", "操作成功", page(log, page, count));
	}

	static String modifyUser(Map<String, String> p) {
		User user = users.get(p.get("calltel"));
		if (user == null || !user.u.getPassword().equals(p.get("password"))) return "error";
		user.u.setName(p.get("username"));
		user.realname = p.get("realname");
		user.address = p.get("address");
		return "success";
	}

	// ---- reports ----

	static String saveMsg(MsgSource in) {
		String tel = in.getReportUser() == null ? null : in.getReportUser().getTel();
		if (tel == null || tel.isEmpty() || in.getContent() == null) return rm("0", "操作失败_信息不完整");
		Report r = new Report();
		r.tel = tel;
		r.ms = in;
		in.setId(String.valueOf(nextId++));
		in.setState("0");
		in.setCreateTime(System.currentTimeMillis());
		in.setMsgSourceMedias(new HashSet<MsgSourceMedia>());
		reports.put(in.getId(), r);
		MsgSource back = new MsgSource();
		back.setId(in.getId());
		return rm("1", "操作成功", back);
	}

	@SuppressWarnings("unchecked")
	static String saveMsgMedia(MsgSourceMedia in) {
		Report r = in.getMsgSource() == null ? null : reports.get(in.getMsgSource().getId());
		if (r == null || in.getPath() == null) return rm("0", "操作失败_信息不存在");
		String[] paths = in.getPath().split(";"), types = nz(in.getMediaType()).split(";"), names = nz(in.getMediaName()).split(";");
		List<MsgSourceMedia> add = new ArrayList<MsgSourceMedia>();
		for (int i = 0; i < paths.length; i++) {
			if (paths[i].isEmpty()) continue;
			if (!CityServer.stored(paths[i]).isFile()) return rm("0", "操作失败_文件未上传");
			MsgSourceMedia m = new MsgSourceMedia();
			m.setPath(paths[i]);
			m.setMediaType(i < types.length ? types[i] : "");
			m.setMediaName(i < names.length ? names[i] : new File(paths[i]).getName());
			add.add(m);
		}
		r.ms.getMsgSourceMedias().addAll(add);
		return rm("1", "操作成功");
	}

	static String confirmSaveMsg(String id, String isSuccess) {
		Report r = reports.get(id);
		if (r == null) return rm("0", "操作失败_信息不存在");
		User user = users.get(r.tel);
		if ("1".equals(isSuccess) && !r.awarded && user != null) {
			r.awarded = true;
			user.total += REPORT_SCORE;
			ReportUserIntegarl e = new ReportUserIntegarl();
			e.setScore(REPORT_SCORE);
			e.setCurrentIntegarl(user.total);
			e.setReasonDesc("问题上报");
			e.setContent("上报问题" + id + "奖励" + REPORT_SCORE + "分");
			e.setCreateTime(System.currentTimeMillis());
			user.log.add(e);
		}
		return rm("1", "操作成功");
	}

	static MsgSource summary(Report r, boolean full) {
		MsgSource m = new MsgSource();
		MsgSource s = r.ms;
		m.setId(s.getId()); m.setType(s.getType()); m.setContent(s.getContent()); m.setAddress(s.getAddress());
		m.setCoordinateX(s.getCoordinateX()); m.setCoordinateY(s.getCoordinateY());
		m.setState(s.getState()); m.setCreateTime(s.getCreateTime());
		if (full) {
			m.setDealResult(s.getDealResult());
			m.setEndTime(r.dealTime);
			m.setMsgSourceMedias(new HashSet<Object>(s.getMsgSourceMedias()));
		}
		return m;
	}

	static String queryMsgByUserId(String tel, String count, String page) {
		List<Report> mine = new ArrayList<Report>();
		for (Report r : reports.values()) if (r.tel.equals(tel)) mine.add(r);
		mine.sort(Comparator.comparingLong((Report r) -> r.ms.getCreateTime()).thenComparing(r -> Integer.valueOf(r.ms.getId())).reversed());
		List<MsgSource> out = new ArrayList<MsgSource>();
		for (Report r : page(mine, page, count)) out.add(summary(r, false));
		return rm("1", "操作成功", out);
	}

	static String queryMsg(String id) {
		Report r = reports.get(id);
		return r == null ? rm("0", "操作失败_信息不存在") : rm("1", "操作成功", summary(r, true));
	}

	static String replies(String msgId, long after) {
		Report r = reports.get(msgId);
		if (r == null) return "<returnMessage><resultCode>0</resultCode></returnMessage>";
		StringBuilder sb = new StringBuilder("<returnMessage><resultCode>1</resultCode>");
		for (Note n : r.replies) {
			if (n.time > after) sb.append("<reply><createtime>").append(time(n.time)).append("</createtime><replytxt>")
					.append(CityServer.esc(n.text)).append("</replytxt></reply>");
		}
		if (r.ms.getDealResult() != null && r.dealTime > after) {
			sb.append("<dealwith><dealresult>").append(CityServer.esc(r.ms.getDealResult())).append("</dealresult><finishtime>")
					.append(time(r.dealTime)).append("</finishtime><media>").append(CityServer.esc(r.dealMedia)).append("</media></dealwith>");
		}
		return sb.append("</returnMessage>").toString();
	}

	// ---- published data ----

	static String getIntegExchang() throws Exception {
		String path = props().getProperty("integralExchange");
		if (path == null || !new File(DATA, "doc/" + path).isFile()) return "nodate";
		JsonObject o = new JsonObject();
		o.addProperty("path", path);
		return o.toString();
	}

	static String earlywarnings(Map<String, String> p) throws Exception {
		String type = nz(p.get("newstypes"));
		String cur = nz(p.get("curtimeString"));
		// firstTime pins the later pages of one list; page 1 starts a list anew
		long first = toLong(p.get("_pageNum"), 1) <= 1 ? Long.MAX_VALUE : toLong(p.get("firstTime"), Long.MAX_VALUE);
		List<JsonObject> all = sorted(warnings());
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : all) {
			long t = published(o);
			if (!(type.isEmpty() || type.equals("0") || type.equals(str(o, "newstype")))) continue;
			if (cur.isEmpty() ? t <= first : t > toLong(cur, 0)) out.add(warning(o));
		}
		return new Gson().toJson(cur.isEmpty() ? page(out, p.get("_pageNum"), p.get("_pageCount")) : out);
	}

	static JsonArray warnings() throws Exception {
		JsonArray a = load("warnings.json");
		a.addAll(newWarnings);
		return a;
	}

	static JsonObject warning(JsonObject o) throws Exception {
		JsonObject w = o.deepCopy();
		w.addProperty("createtime", published(o));
		return w;
	}

	/** A warning's publish time in milliseconds: addWarning keeps it whole, the data file to the second. */
	static long published(JsonObject o) throws Exception {
		return o.has("millis") ? o.get("millis").getAsLong() : parseTime(str(o, "createtime"));
	}

	static String earlywarningDetail(String id) throws Exception {
		JsonObject o = find(warnings(), "id", id);
		return o == null ? "nodata" : warning(o).toString();
	}

	static String news(Map<String, String> p) throws Exception {
		String type = nz(p.get("newstype"));
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : sorted(load("news.json"))) if (type.isEmpty() || type.equals(str(o, "newstype"))) l.add(o);
		List<JsonObject> out = page(l, p.get("_pageNum"), p.get("_pageCount"));
		return out.isEmpty() ? "nodata" : new Gson().toJson(out);
	}

	static JsonObject topicOf(LocalDate day) throws Exception {
		JsonArray pool = load("daytopics.json");
		if (pool.size() == 0) return null;
		JsonObject t = pool.get((int) Math.floorMod(day.toEpochDay(), (long) pool.size())).getAsJsonObject().deepCopy();
		t.addProperty("topicdate", day.toString());
		return t;
	}

	static String dayTopic() throws Exception {
		JsonObject t = topicOf(today());
		if (t == null) return "nodata";
		t.remove("rightoptionid");
		return t.toString();
	}

	static String answerDayTopic(String tel, String topicid, String optionid) throws Exception {
		JsonObject t = topicOf(today());
		if (t == null || !str(t, "id").equals(topicid) || find(t.getAsJsonArray("options"), "optionid", optionid) == null) return "error";
		String key = tel + "|" + today();
		if (!dayAnswers.containsKey(key)) dayAnswers.put(key, optionid);
		JsonObject a = new JsonObject();
		a.addProperty("topicid", topicid);
		a.addProperty("optionid", dayAnswers.get(key));
		a.addProperty("rightoptionid", str(t, "rightoptionid"));
		a.addProperty("right", str(t, "rightoptionid").equals(dayAnswers.get(key)));
		return a.toString();
	}

	static String saveAdvice(String tel, String content) {
		if (tel == null || tel.isEmpty() || content == null || content.trim().isEmpty()) return "error";
		Consult c = new Consult();
		c.id = String.valueOf(nextId++);
		c.tel = tel;
		c.question = content;
		c.time = System.currentTimeMillis();
		consults.add(c);
		return "success";
	}

	static String consultList(String tel, String pageNum, String count) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (int i = consults.size() - 1; i >= 0; i--) {
			Consult c = consults.get(i);
			if (!c.tel.equals(tel)) continue;
			JsonObject o = new JsonObject();
			o.addProperty("id", c.id);
			o.addProperty("question", c.question);
			o.addProperty("createtime", time(c.time));
			o.addProperty("reply", c.reply);
			l.add(o);
		}
		List<JsonObject> out = page(l, pageNum, count);
		return out.isEmpty() ? "nodata" : new Gson().toJson(out);
	}

	// ---- helpers ----

	static JsonArray load(String name) throws Exception {
		try (Reader r = new InputStreamReader(new FileInputStream(new File(DATA, name)), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonArray();
		}
	}

	static Properties props() throws Exception {
		Properties p = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(new File(DATA, "server.properties")), StandardCharsets.UTF_8)) {
			p.load(r);
		}
		return p;
	}

	static String jsonList(JsonArray a, Predicate<JsonObject> keep, String none) {
		JsonArray out = new JsonArray();
		for (JsonElement e : a) if (keep.test(e.getAsJsonObject())) out.add(e);
		return out.size() == 0 ? none : out.toString();
	}

	static String orError(java.util.concurrent.Callable<String> c) {
		try {
			return c.call();
		} catch (Exception e) {
			return "error";
		}
	}

	static JsonObject find(JsonArray a, String key, String value) {
		for (JsonElement e : a) if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
		return null;
	}

	static List<JsonObject> sorted(JsonArray a) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : a) l.add(e.getAsJsonObject());
		l.sort(Comparator.comparing((JsonObject o) -> str(o, "createtime")).reversed());
		return l;
	}

	static <T> List<T> page(List<T> all, String pageNum, String count) {
		int n = (int) toLong(count, 10), from = ((int) Math.max(1, toLong(pageNum, 1)) - 1) * n;
		return n <= 0 || from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + n)));
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}

	static long toLong(String s, long dflt) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	static long parseTime(String s) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
	}
}
