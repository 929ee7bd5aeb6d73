/*
 * Stand-in for the worklearn app's REST server, which cannot be had. It answers every
 * /mlearning/RsSrvAction!<action>.action call that com.valteza.api.impl and
 * com.valteza.worklearnbusi.impl make (GET query, form POST and multipart upload), the version
 * file /mlearning/uploadVersion.ver and the files the app downloads (/mlearning/files/...).
 * It works on in-memory state seeded from api-data.json. Start: java standin.ApiServer <port>
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

@SuppressWarnings("unchecked")
public class ApiServer {
	public static final String ACTION = "/mlearning/RsSrvAction!", VERSION_PATH = "/mlearning/uploadVersion.ver", FILES = "/mlearning/files/";
	static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	interface Action {
		Object run(Req r);
	}

	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** One JSON object: a seeded or stored record, or a reply. */
	public static class Row extends LinkedHashMap<String, Object> {
		public Row() {
		}

		Row(Object... kv) {
			with(kv);
		}

		Row with(Object... kv) {
			for (int k = 0; k < kv.length; k += 2)
				put((String) kv[k], kv[k + 1]);
			return this;
		}

		public int i(String k) {
			Object v = get(k);
			return v instanceof Number ? ((Number) v).intValue() : v == null ? 0 : Integer.parseInt(v.toString().trim());
		}

		public long l(String k) {
			Object v = get(k);
			return v instanceof Number ? ((Number) v).longValue() : v == null ? 0 : Long.parseLong(v.toString().trim());
		}

		public String s(String k) {
			Object v = get(k);
			return v == null ? null : v.toString();
		}

		boolean b(String k) {
			return Boolean.TRUE.equals(get(k));
		}
	}

	static class Part {
		String name, fileName;
		byte[] data;
	}

	static class Req {
		final Map<String, String> p = new HashMap<>();
		final List<Part> parts = new ArrayList<>();
		String base;

		String s(String k) {
			return p.get(k);
		}

		String must(String k) {
			String v = p.get(k);
			if (empty(v))
				throw new Fail(1, "缺少参数" + k);
			return v;
		}

		int i(String k) {
			try {
				return Integer.parseInt(must(k).trim());
			} catch (NumberFormatException e) {
				throw new Fail(1, "参数错误" + k);
			}
		}

		int i(String k, int def) {
			return p.containsKey(k) ? i(k) : def;
		}

		int first(int def, String... ks) {
			for (String k : ks)
				if (p.containsKey(k))
					return i(k);
			return def;
		}

		Row json(String k) {
			return (Row) conv(GSON.fromJson(must(k), Object.class));
		}
	}

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "standin-api");
		t.setDaemon(true);
		return t;
	});
	private final Row db;
	private final Map<String, Action> actions = new HashMap<>();
	private final Map<Integer, byte[]> uploads = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>(), secretKeys = new HashMap<>();
	private final Random random = new Random();
	private int lastId = 1000;

	public static ApiServer start(int port) throws IOException {
		return new ApiServer(port);
	}

	public static void main(String[] args) throws IOException {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("standin API server: http://127.0.0.1:" + s.port() + "  version file: " + VERSION_PATH);
	}

	ApiServer(int port) throws IOException {
		db = load();
		long start = System.currentTimeMillis() - 86400000L;
		for (Object v : db.values())
			for (Object o : list(v))
				if (o instanceof Row)
					((Row) o).putIfAbsent("createTime", start);
		routes();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(pool);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Rows of a seeded or stored table (users, feedback, orders, records, posts, behaviours, ...). */
	public synchronized List<Row> table(String name) {
		return new ArrayList<>(t(name));
	}

	/** The SMS code last issued to a mobile, as the user would read it from the message. */
	public synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	static Row load() throws IOException {
		InputStream in = ApiServer.class.getResourceAsStream("api-data.json");
		if (in == null)
			in = Files.newInputStream(Paths.get(System.getProperty("standin.data", "stubs/standin/api-data.json")));
		try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return (Row) conv(GSON.fromJson(r, Object.class));
		}
	}

	static Object conv(Object o) {
		if (o instanceof Map) {
			Row r = new Row();
			((Map<?, ?>) o).forEach((k, v) -> r.put((String) k, conv(v)));
			return r;
		}
		if (o instanceof List)
			return ((List<?>) o).stream().map(ApiServer::conv).collect(Collectors.toList());
		return o;
	}

	// ---- HTTP ----

	void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath(), type = "application/json;charset=UTF-8";
			int status = 200;
			byte[] body;
			Req r = parse(ex);
			if (path.startsWith(FILES)) {
				synchronized (this) {
					body = file(path.substring(FILES.length()).split("/"));
				}
				type = path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html;charset=UTF-8" : "application/octet-stream";
				if (body == null) {
					status = 404;
					body = new byte[0];
				}
			} else {
				Action a = path.equals(VERSION_PATH) ? this::version
						: path.startsWith(ACTION) && path.endsWith(".action") ? actions.get(path.substring(ACTION.length(), path.length() - 7)) : null;
				Object out;
				if (a == null) {
					status = 404;
					out = fail(404, "no such action: " + path);
				} else
					synchronized (this) {
						try {
							out = a.run(r);
						} catch (Fail f) {
							out = fail(f.code, f.getMessage());
						} catch (RuntimeException e) {
							e.printStackTrace();
							out = fail(1, String.valueOf(e));
						}
					}
				body = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
		} finally {
			ex.close();
		}
	}

	static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.base = "http://" + ex.getRequestHeaders().getFirst("Host");
		form(r, ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
		if (ct.startsWith("multipart/") && b.find())
			multipart(r, new String(body, StandardCharsets.ISO_8859_1), b.group(1));
		else
			form(r, new String(body, StandardCharsets.ISO_8859_1));
		return r;
	}

	static void form(Req r, String s) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0)
				r.p.put(URLDecoder.decode(kv.substring(0, e), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
		}
	}

	static void multipart(Req r, String body, String boundary) {
		Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\""), fileName = Pattern.compile("filename=\"([^\"]*)\"");
		for (String chunk : body.split(Pattern.quote("--" + boundary))) {
			int h = chunk.indexOf("\r\n\r\n");
			Matcher n = name.matcher(chunk.substring(0, Math.max(h, 0)));
			if (h < 0 || !n.find())
				continue;
			Part p = new Part();
			p.name = n.group(1);
			p.data = chunk.substring(h + 4, Math.max(h + 4, chunk.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
			Matcher f = fileName.matcher(chunk.substring(0, h));
			if (f.find())
				p.fileName = f.group(1);
			else
				r.p.put(p.name, new String(p.data, StandardCharsets.UTF_8));
			r.parts.add(p);
		}
	}

	byte[] file(String[] s) throws IOException {
		try {
			switch (s[0]) {
			case "img":
				return png(s[1]);
			case "diploma":
				return png(find("diplomas", Integer.parseInt(s[1].replace(".png", "")), "证书").s("name"));
			case "res":
				return resBytes(find("resources", Integer.parseInt(s[1]), "资源"));
			case "up":
				return uploads.get(Integer.parseInt(s[1]));
			case "news":
				Row a = find("articles", Integer.parseInt(s[1].replace(".html", "")), "新闻");
				return ("<html><head><meta charset=\"utf-8\"><title>" + a.s("title") + "</title></head><body><h3>" + a.s("title")
						+ "</h3><p>" + a.s("content") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
			case "app":
				return ("standin apk " + s[1]).getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
		}
		return null;
	}

	static byte[] png(String name) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[64 * 64];
		Arrays.fill(px, 0x404040 | name.hashCode() & 0xbfbfbf);
		img.setRGB(0, 0, 64, 64, px, 0, 64);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(img, "png", o);
		return o.toByteArray();
	}

	static byte[] resBytes(Row x) {
		return ("《" + x.s("name") + "》 " + x.s("memo") + "\n").repeat(64).getBytes(StandardCharsets.UTF_8);
	}

	// ---- helpers ----

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static void check(boolean ok, String msg) {
		if (!ok)
			throw new Fail(1, msg);
	}

	static Row ok(Object... kv) {
		return new Row("resultCode", 0, "msg", "", "accessRight", true).with(kv);
	}

	static Row fail(int code, String msg) {
		return new Row("resultCode", code, "msg", msg, "errorMsg", msg, "resultMsg", msg);
	}

	static Row all(List<?> l) {
		return ok("data", l, "dataCount", l.size(), "pageCount", l.size(), "pagerCount", l.size(), "count", l.size());
	}

	/** One page of l by currentPage and pageSize (under whichever prefix the call uses); dataCount is the total. */
	static Row page(Req r, List<?> l) {
		int cur = Math.max(1, r.first(1, "Pager.currentPage", "pager.currentPage", "currentPage"));
		int size = r.first(10, "Pager.pageSize", "pager.pageSize", "cpager.pageSize", "pageSize");
		size = size <= 0 ? 10 : size;
		int from = (int) Math.min((long) (cur - 1) * size, l.size()), to = (int) Math.min((long) from + size, l.size());
		return all(new ArrayList<>(l.subList(from, to))).with("dataCount", l.size(), "currentPage", cur);
	}

	static Row pick(Row src, String... keys) {
		Row d = new Row();
		for (String k : keys)
			if (src.get(k) != null)
				d.put(k, src.get(k));
		return d;
	}

	static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<>();
	}

	static List<Row> rows(Object o) {
		return (List<Row>) (List<?>) list(o);
	}

	static <A, B> List<B> map(List<A> l, Function<A, B> f) {
		return l.stream().map(f).collect(Collectors.toList());
	}

	static List<Row> rev(List<Row> l) {
		Collections.reverse(l);
		return l;
	}

	static List<Row> sort(List<Row> l, String key) {
		l.sort((a, b) -> Long.compare(b.l(key), a.l(key)));
		return l;
	}

	static List<Row> limit(List<Row> l, int n) {
		return new ArrayList<>(l.subList(0, Math.min(Math.max(n, 0), l.size())));
	}

	List<Row> t(String name) {
		return (List<Row>) db.computeIfAbsent(name, k -> new ArrayList<Row>());
	}

	List<Row> where(String table, Predicate<Row> f) {
		return t(table).stream().filter(f).collect(Collectors.toList());
	}

	Row find(String table, int id, String what) {
		for (Row x : t(table))
			if (x.i("id") == id)
				return x;
		throw new Fail(1, what + "不存在");
	}

	Row user(Req r, String k) {
		return find("users", r.i(k), "用户");
	}

	Row account(String a) {
		for (Row u : t("users"))
			if (a != null && (a.equals(u.s("acct")) || a.equals(u.s("mobile"))))
				return u;
		return null;
	}

	int id() {
		return ++lastId;
	}

	static long now() {
		return System.currentTimeMillis();
	}

	boolean sms(String mobile, String code) {
		if (mobile == null || code == null || !code.equals(smsCodes.get(mobile)))
			return false;
		smsCodes.remove(mobile);
		return true;
	}

	/** Adds (once) or removes the record holding exactly these fields. */
	Row mark(String table, boolean add, Object... kv) {
		Row key = new Row(kv);
		Predicate<Row> same = x -> key.entrySet().stream().allMatch(e -> String.valueOf(e.getValue()).equals(x.s(e.getKey())));
		if (!add)
			check(t(table).removeIf(same), "记录不存在");
		else if (t(table).stream().noneMatch(same))
			t(table).add(key.with("id", id(), "createTime", now()));
		return ok();
	}

	int save(Req r, String part, int userId) {
		for (Part p : r.parts)
			if (part.equals(p.name) && p.fileName != null) {
				int id = id();
				uploads.put(id, p.data);
				t("uploads").add(new Row("id", id, "userId", userId, "name", p.fileName, "createTime", now()));
				return id;
			}
		throw new Fail(1, "缺少文件" + part);
	}

	String img(Req r, String name) {
		return r.base + FILES + "img/" + name + ".png";
	}

	String face(Req r, Row u) {
		return u.get("picUrl") != null ? r.base + FILES + u.s("picUrl") : img(r, "user" + u.i("id"));
	}

	String fileUrl(Req r, Row x) {
		return r.base + FILES + "res/" + x.i("id") + "/" + x.s("fileName");
	}

	/** Seconds of courseware played by a user (all categories when cid < 0), counting plays of at least min seconds. */
	int watched(int uid, int cid, int min) {
		int s = 0;
		for (Row b : where("behaviours", b -> "COURSEWARE_WATCH".equals(b.s("numIndex")) && b.i("userId") == uid && b.i("watchTheTime") >= min))
			for (Row x : t("resources"))
				if (String.valueOf(x.i("id")).equals(b.s("addValue")) && (cid < 0 || x.i("categoryId") == cid))
					s += b.i("watchTheTime");
		return s;
	}

	int learnDuration() {
		for (Row p : t("parameters"))
			if ("learnDuration".equals(p.s("code")))
				return Math.max(1, p.i("value"));
		return 30;
	}

	Row diploma(int uid, int courseId) {
		for (Row d : t("diplomas"))
			if (d.i("userId") == uid && d.i("courseId") == courseId)
				return d;
		return null;
	}

	// ---- views in the shapes of the client's beans ----

	Row userView(Req r, Row u) {
		return pick(u, "id", "acct", "name", "mobile", "email", "sex", "userType").with("fileUrl", face(r, u), "studyTime", watched(u.i("id"), -1, 0) / 60);
	}

	Row cat(Req r, Row c) {
		int id = c.i("id");
		return pick(c, "id", "parentId", "name", "memo", "evaluatingStr").with("isLeaf", where("categories", x -> x.i("parentId") == id).isEmpty() ? 1 : 0,
				"imgUrl", img(r, "cat" + id), "evaluating", !Boolean.FALSE.equals(c.get("evaluating")),
				"examPaperCnt", where("papers", p -> p.i("categoryId") == id).size());
	}

	Row res(Req r, Row x, int uid) {
		int id = x.i("id");
		List<Row> cs = where("comments", c -> c.i("resId") == id);
		return pick(x, "id", "name", "author", "copyright", "memo", "downloadCount", "searchCount", "createTime").with("imgUrl", img(r, "res" + id),
				"url", fileUrl(r, x), "fileSize", resBytes(x).length,
				"evaScore", cs.isEmpty() ? x.i("evaScore") : (int) Math.round(cs.stream().mapToInt(c -> c.i("score")).average().getAsDouble()),
				"collect", !where("collects", c -> c.i("resId") == id && c.i("userId") == uid).isEmpty(),
				"eduData", cat(r, find("categories", x.i("categoryId"), "分类")));
	}

	List<Row> resList(Req r, int uid, Predicate<Row> f) {
		return map(where("resources", f), x -> res(r, x, uid));
	}

	static boolean type(Req r, Row x) {
		return x.i("sourceType") == r.i("queryInfo.sourceType", x.i("sourceType"));
	}

	static int uid(Req r) {
		return r.first(-1, "queryInfo.createBy.id", "authUserData.id");
	}

	Row comment(Req r, Row c) {
		return new Row("id", c.i("id"), "content", c.s("content"), "score", c.i("score"), "evaTime", c.l("createTime"),
				"appraiser", c.i("userId") < 0 ? new Row("id", -1, "name", "匿名用户") : userView(r, find("users", c.i("userId"), "用户")));
	}

	Row paper(int id, int num) {
		for (Row p : t("papers"))
			if (p.i("id") == id && p.i("num") == num)
				return p;
		throw new Fail(1, "试卷不存在");
	}

	Row paper(Req r, String prefix) {
		return paper(r.i(prefix + "examinationPaperId"), r.i(prefix + "examinationPaperNum"));
	}

	static int total(Row p) {
		return rows(p.get("topics")).stream().mapToInt(q -> q.i("score")).sum();
	}

	Row examInfo(Req r, Row p) {
		List<Row> ts = new ArrayList<>();
		for (Row q : rows(p.get("topics"))) {
			List<Row> answers = new ArrayList<>();
			List<Object> opts = list(q.get("options"));
			for (int k = 0; k < opts.size(); k++)
				answers.add(new Row("id", q.i("id") * 10 + k, "answerCode", String.valueOf((char) ('A' + k)), "answerContent", opts.get(k)));
			ts.add(new Row("id", q.i("id"), "qid", q.i("id"), "eduCurriculaId", p.i("categoryId"), "topicType", q.i("type"), "topicDifficulty", 1,
					"rightAnswers", q.s("right"), "content", q.s("content"), "answerList", answers, "score", q.i("score")));
		}
		return new Row("id", p.i("id"), "name", p.s("name"), "passMark", p.i("passMark"), "totalPoints", total(p), "examinationPaperId", p.i("id"),
				"examinationPaperNum", p.i("num"), "answerTime", p.i("answerTime"), "data", ts, "eduData", cat(r, find("categories", p.i("categoryId"), "分类")));
	}

	static Row item(Row p, long time) {
		return new Row("examinationPaperId", p.i("id"), "examinationPaperNum", p.i("num"), "examName", p.s("name"), "examinationPaperName", p.s("name"),
				"totalNum", rows(p.get("topics")).size(), "createTime", new Row("time", time));
	}

	Row recItem(Row x) {
		return item(paper(x.i("paperId"), x.i("paperNum")), x.l("createTime")).with("id", x.i("counter"), "counter", x.i("counter"), "isComplete", 1,
				"failureNum", x.i("failureNum"));
	}

	Row record(Req r, String prefix) {
		int uid = r.i(prefix + "userId"), c = r.i(prefix + "counter");
		for (Row x : t("records"))
			if (x.i("counter") == c && x.i("userId") == uid)
				return x;
		throw new Fail(1, "答题记录不存在");
	}

	static boolean same(int type, String a, String right) {
		return type == 2 ? norm(a).equals(norm(right)) : a.trim().equals(right.trim());
	}

	static List<String> norm(String s) {
		List<String> l = new ArrayList<>();
		for (String x : s.split(","))
			if (!x.trim().isEmpty())
				l.add(x.trim());
		Collections.sort(l);
		return l;
	}

	Row column(Req r, Row c, int uid) {
		int id = c.i("id");
		List<Row> teachers = map(list(c.get("teachers")), t -> pick(find("users", ((Number) t).intValue(), "用户"), "id", "name"));
		return pick(c, "id", "name", "memo", "parentId", "code", "text").with("photoUrl", img(r, "col" + id),
				"isLeaf", where("columns", x -> x.i("parentId") == id).isEmpty() ? 1 : 0,
				"focusNum", where("bbsCollects", f -> f.i("objectType") == 2 && f.i("objectId") == id).size(),
				"isFocus", where("bbsCollects", f -> f.i("objectType") == 2 && f.i("objectId") == id && f.i("userId") == uid).isEmpty() ? 0 : 1,
				"classifyCardCount", where("posts", p -> p.i("classifyId") == id).size(), "principalInfo", teachers,
				"principal", teachers.stream().map(x -> x.s("name")).collect(Collectors.joining(",")));
	}

	boolean under(Row c, int pid) {
		for (; c.i("parentId") != 0; c = find("columns", c.i("parentId"), "栏目"))
			if (c.i("parentId") == pid)
				return true;
		return pid == 0;
	}

	List<Row> atts(Req r, String ids) {
		List<Row> l = new ArrayList<>();
		if (!empty(ids))
			for (String id : ids.split(","))
				l.add(pick(find("atts", Integer.parseInt(id.trim()), "附件"), "id", "name", "type").with("url", r.base + FILES + "up/" + id.trim()));
		return l;
	}

	String attIds(Req r, String k) {
		atts(r, r.s(k));
		return r.s(k);
	}

	Row reply(Req r, Row x) {
		Row u = find("users", x.i("userId"), "用户");
		return new Row("replyTime", x.l("createTime"), "replyPeople", u.i("id"), "replyPeopleName", u.s("name"), "replyPeopleIcon", face(r, u),
				"replyContent", x.s("replyContent"), "attrIds", x.get("attrIds") == null ? "" : x.s("attrIds"), "attachList", atts(r, x.s("attrIds")));
	}

	Row post(Req r, Row p) {
		int id = p.i("id");
		Row u = find("users", p.i("userId"), "用户");
		List<Row> rs = where("replies", x -> x.i("cardId") == id);
		return pick(p, "id", "title", "content", "createTime", "browseNum", "classifyId", "boutique").with("createBy.id", u.i("id"),
				"createBy.name", u.s("name"), "userIcon", face(r, u), "bbsCardReplyCnt", rs.size(), "attachList", atts(r, p.s("attrIds")),
				"bbsCardReplyData", rs.isEmpty() ? null : reply(r, rs.get(rs.size() - 1)));
	}

	Row bbsMark(Req r, boolean add) {
		int type = r.i("bbsCollectFocusData.objectType"), oid = r.i("bbsCollectFocusData.objectId"), uid = user(r, "authUserData.id").i("id");
		check(type >= 1 && type <= 3, "类型错误");
		find(type == 2 ? "columns" : "posts", oid, type == 2 ? "栏目" : "帖子");
		if (type == 3)
			return mark("bbsCollects", add, "userId", uid, "objectType", 3, "objectId", oid, "aYo", user(r, "bbsCollectFocusData.aYo").i("id"));
		return mark("bbsCollects", add, "userId", uid, "objectType", type, "objectId", oid);
	}

	Row gift(Req r, Row g) {
		return pick(g, "id", "name", "integral").with("photoUrl", img(r, "gift" + g.i("id")));
	}

	Row course(Row c, int uid) {
		int learnt = c.i("totalScore") + watched(uid, c.i("id"), 0) / 60;
		return pick(c, "id", "parentId", "name").with("totalScore", learnt, "applyDiploma", learnt >= c.i("required"),
				"applyDiplomaState", diploma(uid, c.i("id")) == null ? "未获得" : "已获得");
	}

	Row diplomaView(Req r, Row d) {
		return new Row("name", find("diplomaCourses", d.i("courseId"), "课程").s("name") + "结业证书", "address", db.s("address"), "tel", db.s("servicePhone"),
				"diplomaUrl", r.base + FILES + "diploma/" + d.i("id") + ".png");
	}

	Object version(Req r) {
		return ok("result", List.of(pick((Row) db.get("version"), "verionCode", "verionName", "remark", "forceUpdate").with("type", "android",
				"downloadPath", r.base + FILES + "app/worklearn.apk")));
	}

	// ---- routes ----

	void on(String action, Action a) {
		actions.put(action, a);
	}

	void routes() {
		// user
		on("getSecretKey", r -> {
			String m = r.json("jsonStr").s("mobile");
			check(!empty(m), "手机号不能为空");
			String k = Long.toHexString(random.nextLong());
			secretKeys.put(m, k);
			return ok("mobile", m, "secretKey", k);
		});
		on("sendSmsValidation", r -> {
			Row j = r.json("jsonStr");
			String m = j.s("mobile");
			int type = r.i("type");
			check(m != null && Objects.equals(secretKeys.get(m), j.s("secretKey")), "密钥错误");
			check(type == 2 || account(m) == null, "该手机已被注册");
			check(type != 2 || account(m) != null, "该手机未被注册");
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(m, code);
			System.out.println("[standin] SMS code for " + m + ": " + code);
			return ok("mobile", m, "smsCode", code);
		});
		on("login", r -> {
			Row u = account(r.s("authUserData.acct"));
			if (u == null)
				return new Row("resultString", "noUser");
			if (!u.s("password").equals(r.s("authUserData.password")))
				return new Row("resultString", "pwdError");
			u.put("sessionId", UUID.randomUUID().toString());
			return new Row("resultString", "success", "userId", u.s("id"), "sessionId", u.s("sessionId"), "totalIntegral", u.i("totalIntegral"),
					"servicePhone", db.s("servicePhone"), "userType", u.s("userType"));
		});
		on("signUp", r -> {
			String acct = r.s("authUserData.acct"), pw = r.s("authUserData.password"), m = r.s("authUserData.mobile");
			m = empty(m) ? acct : m;
			if (empty(acct) || empty(pw))
				return new Row("resultString", "fail");
			if (account(acct) != null || account(m) != null)
				return new Row("resultString", "用户已存在");
			if (!sms(m, r.s("smsCode")))
				return new Row("resultString", "验证码错误");
			Row u = new Row("id", id(), "acct", acct, "password", pw, "mobile", m, "name", r.s("authUserData.name"), "unit", r.s("authUserData.unit"),
					"sex", 0, "userType", 0, "totalIntegral", 0, "createTime", now());
			t("users").add(u);
			return new Row("resultString", "success", "userId", u.s("id"));
		});
		on("checkNameRepeat", r -> account(r.must("authUserData.acct")) == null ? ok() : fail(1, "用户已存在"));
		on("resetUserPassWord", r -> {
			String m = r.must("authUserData.mobile");
			Row u = account(m);
			check(u != null, "用户不存在");
			check(!empty(r.s("authUserData.password")), "密码不能为空");
			check(sms(m, r.s("smsCode")), "验证码错误");
			u.put("password", r.s("authUserData.password"));
			return ok();
		});
		on("getUserData", r -> {
			Row u = user(r, "authUserData.id");
			return ok("picUrl", face(r, u), "mobile", u.s("mobile"), "userName", u.s("acct"), "userType", u.i("userType"), "sex", u.i("sex"),
					"studyTime", String.valueOf(watched(u.i("id"), -1, 0) / 60), "name", u.s("name"), "email", u.s("email"), "unit", u.s("unit"));
		});
		on("updateUserData", r -> {
			Row u = user(r, "authUserData.id");
			String m = r.s("authUserData.mobile"), np = r.s("authUserData.newPassword");
			if (m != null) {
				check(account(m) == null, "该手机已被注册");
				check(sms(m, r.s("smsCode")), "验证码错误");
				u.put("mobile", m);
			}
			if (np != null) {
				check(u.s("password").equals(r.s("authUserData.password")), "原密码错误");
				check(!empty(np), "新密码不能为空");
				u.put("password", np);
			}
			for (String k : new String[] { "name", "email" })
				if (r.s("authUserData." + k) != null)
					u.put(k, r.s("authUserData." + k));
			if (r.s("authUserData.sex") != null)
				u.put("sex", r.i("authUserData.sex"));
			return ok();
		});
		on("getUserInfo", r -> page(r, map(t("users"), u -> userView(r, u))));
		on("saveUserOperateAction", r -> {
			Row j = r.json("jsonStr");
			for (Row b : rows(j.get("data")))
				t("behaviours").add(b.with("id", id(), "phoneInfo", j.s("phoneInfo"), "phoneType", j.s("phoneType"), "phoneHardWareId", j.s("phoneHardWareId")));
			return ok();
		});
		on("uploadUserPic", r -> {
			Row u = user(r, "authUserData.id");
			u.put("picUrl", "up/" + save(r, "image", u.i("id")));
			return ok();
		});
		on("suggestionFeedback", r -> {
			int uid = r.s("authUserData.id") == null ? -1 : user(r, "authUserData.id").i("id");
			check(!empty(r.s("suggestionFeedbackData.content")), "反馈内容不能为空");
			t("feedback").add(new Row("id", id(), "userId", uid, "content", r.s("suggestionFeedbackData.content"),
					"contactInformation", r.s("suggestionFeedbackData.contactInformation"), "createTime", now()));
			return ok();
		});
		on("getSuggestionFeedback", r -> {
			int uid = user(r, "authUserData.id").i("id");
			return page(r, map(rev(where("feedback", f -> f.i("userId") == uid)), f -> pick(f, "id", "content", "createTime", "replyContent", "replyByName")));
		});
		on("getParameter", r -> {
			String c = r.s("parameterData.code");
			return all(where("parameters", p -> c == null || c.equals(p.s("code"))));
		});

		// resources (sourceType 1 courseware, 2 book, 3 exam categories)
		on("getCategoryString", r -> {
			int pid = r.i("parentId", 0), st = r.i("queryInfo.sourceType", 1);
			if (pid != 0)
				find("categories", pid, "分类");
			return all(map(where("categories", c -> c.i("parentId") == pid && c.i("sourceType") == st), c -> cat(r, c)));
		});
		on("getCoursewareByCurId", r -> {
			int cid = find("categories", r.i("queryInfo.curriculaId"), "分类").i("id");
			return page(r, resList(r, uid(r), x -> x.i("categoryId") == cid && type(r, x)));
		});
		on("getCoursewareById1", r -> ok("data", List.of(res(r, find("resources", r.i("queryInfo.id"), "资源"), uid(r)))));
		on("getCoursewareChoice", r -> page(r, resList(r, uid(r), x -> type(r, x) && x.b("choice"))));
		on("getCoursewareSort", r -> page(r, sort(resList(r, uid(r), x -> type(r, x)), "downloadCount")));
		on("getHotEduCurricula", r -> {
			int st = r.i("info.sourceType", 1);
			return all(limit(map(where("categories", c -> c.i("sourceType") == st), c -> cat(r, c)).stream().filter(c -> c.i("isLeaf") == 1)
					.collect(Collectors.toList()), r.i("count", 10)));
		});
		on("getHotWare", r -> {
			int st = r.i("info.sourceType", 1);
			return all(limit(sort(resList(r, -1, x -> x.i("sourceType") == st), "searchCount"), r.i("count", 10)));
		});
		on("getCoursewareByName", r -> {
			String k = r.must("queryInfo.name").toLowerCase();
			List<Row> l = where("resources", x -> type(r, x) && x.s("name").toLowerCase().contains(k));
			l.forEach(x -> x.put("searchCount", x.l("searchCount") + 1));
			return page(r, map(l, x -> res(r, x, uid(r))));
		});
		on("getDownloadPath", r -> ok("url", fileUrl(r, find("resources", r.i("queryInfo.id"), "资源"))));
		on("getDownloadPathByEduId", r -> {
			int cid = find("categories", r.i("id"), "分类").i("id");
			return all(map(where("resources", x -> x.i("categoryId") == cid),
					x -> pick(x, "id", "name").with("imgUrl", img(r, "res" + x.i("id")), "downloadUrl", fileUrl(r, x))));
		});
		on("getRecordDown", r -> {
			Row x = find("resources", r.i("queryInfo.id"), "资源");
			int uid = user(r, "authUserData.id").i("id");
			x.put("downloadCount", x.l("downloadCount") + 1);
			t("downloads").removeIf(d -> d.i("resId") == x.i("id") && d.i("userId") == uid);
			t("downloads").add(new Row("id", id(), "resId", x.i("id"), "userId", uid, "createTime", now()));
			return ok();
		});
		on("getCourseHistoryByUserId", r -> {
			int uid = user(r, "authUserData.id").i("id"), type = r.i("type", 1);
			Map<Integer, Row> groups = new LinkedHashMap<>();
			for (Row d : rev(where("downloads", d -> d.i("userId") == uid))) {
				Row x = find("resources", d.i("resId"), "资源"), c = find("categories", x.i("categoryId"), "分类");
				if (x.i("sourceType") == type)
					rows(groups.computeIfAbsent(c.i("id"), k -> pick(c, "id", "name").with("imgUrl", img(r, "cat" + k), "list", new ArrayList<Row>())).get("list"))
							.add(pick(x, "id", "memo", "author").with("url", fileUrl(r, x), "imgUrl", img(r, "res" + x.i("id")), "fileSize", resBytes(x).length,
									"fileName", x.s("name")));
			}
			return page(r, new ArrayList<>(groups.values()));
		});
		on("saveAuthUserLove", r -> mark("collects", true, "resId", find("resources", r.i("queryInfo.id"), "资源").i("id"), "userId",
				user(r, "authUserData.id").i("id")));
		on("delUserLove", r -> mark("collects", false, "resId", r.i("queryInfo.id"), "userId", user(r, "authUserData.id").i("id")));
		on("getCoursewareByUserId", r -> {
			int uid = find("users", r.i("queryInfo.authUserId"), "用户").i("id");
			return page(r, resList(r, uid, x -> type(r, x)).stream().filter(v -> v.b("collect")).collect(Collectors.toList()));
		});
		on("saveUserEvaluationInfo", r -> {
			Row x = find("resources", r.i("evaInfo.coursewareId"), "资源");
			int uid = r.s("evaInfo.appraiser.id") == null ? -1 : user(r, "evaInfo.appraiser.id").i("id"), score = r.i("evaInfo.score", 0);
			check(!empty(r.s("evaInfo.content")), "评论内容不能为空");
			check(score >= 0 && score <= 5, "评分错误");
			t("comments").add(new Row("id", id(), "resId", x.i("id"), "userId", uid, "content", r.s("evaInfo.content"), "score", score, "createTime", now()));
			return ok();
		});
		on("getUserEvaluationInfo", r -> {
			int rid = find("resources", r.i("evaInfo.coursewareId"), "资源").i("id");
			return page(r, map(rev(where("comments", c -> c.i("resId") == rid)), c -> comment(r, c)));
		});
		on("getUserEvaluationInfoByUserId", r -> {
			int uid = user(r, "evaInfo.appraiser.id").i("id");
			return page(r, map(rev(where("comments", c -> c.i("userId") == uid)), c -> comment(r, c).with("coursewareName",
					find("resources", c.i("resId"), "资源").s("name"), "imageFileUrl", img(r, "res" + c.i("resId")))));
		});
		on("getCoursewareWatch", r -> {
			String rid = String.valueOf(find("resources", r.i("id"), "资源").i("id"));
			Map<Integer, Row> seen = new LinkedHashMap<>();
			for (Row b : rev(where("behaviours", b -> "COURSEWARE_WATCH".equals(b.s("numIndex")) && rid.equals(b.s("addValue")) && b.i("userId") > 0))) {
				Row u = find("users", b.i("userId"), "用户");
				seen.putIfAbsent(u.i("id"), new Row("userId", u.i("id"), "userName", u.s("name"), "peopleIcon", face(r, u), "createTime", b.l("createTime")));
			}
			return page(r, new ArrayList<>(seen.values()));
		});

		// exams
		on("getExamByEduCurriculaPage", r -> {
			int cid = find("categories", r.i("examinationPaperData.eduCurriculaId"), "分类").i("id");
			return page(r, map(where("papers", p -> p.i("categoryId") == cid),
					p -> new Row("id", p.i("id"), "name", p.s("name"), "createNumList", List.of(item(p, p.l("createTime"))))));
		});
		on("getExamPaperByIdAndNum", r -> {
			Row p = paper(r, "refFileData.");
			return ok("name", p.s("name"), "info", examInfo(r, p));
		});
		on("submitExamRecording", r -> {
			Row u = user(r, "authUserData.id"), j = r.json("jsonStr"), p = paper(j.i("examinationPaperId"), j.i("examinationPaperNum"));
			Map<String, String> given = new HashMap<>();
			for (Row a : rows(j.get("data")))
				given.put(a.s("topicManageId"), a.get("answer") == null ? "" : a.s("answer"));
			List<Row> answers = new ArrayList<>();
			int score = 0, wrong = 0;
			for (Row q : rows(p.get("topics"))) {
				String a = given.getOrDefault(q.s("id"), "");
				boolean right = same(q.i("type"), a, q.s("right"));
				score += right ? q.i("score") : 0;
				wrong += right ? 0 : 1;
				answers.add(new Row("topicManageId", q.i("id"), "qid", q.i("id"), "topicType", q.i("type"), "answer", a, "rightAnswers", q.s("right"), "right", right));
			}
			Row rec = new Row("counter", id(), "userId", u.i("id"), "paperId", p.i("id"), "paperNum", p.i("num"), "createTime", now(), "score", score,
					"failureNum", wrong, "answers", answers);
			t("records").add(rec);
			return ok("createTime", rec.l("createTime"), "counter", rec.i("counter"));
		});
		on("examinationResult", r -> {
			Row rec = record(r, "recordingData."), p = paper(rec.i("paperId"), rec.i("paperNum"));
			Map<Integer, Row> byType = new TreeMap<>();
			for (Row a : rows(rec.get("answers")))
				byType.computeIfAbsent(a.i("topicType"), k -> new Row("topicType", k, "rightNum", 0, "wrongNum", 0)).merge(a.b("right") ? "rightNum" : "wrongNum", 1,
						(x, y) -> ((Number) x).intValue() + 1);
			return ok("name", p.s("name"), "totalPoints", total(p), "totalScore", rec.i("score"), "data", new ArrayList<>(byType.values()));
		});
		on("examinationHistory", r -> {
			int uid = r.i("recordingData.userId");
			return page(r, map(rev(where("records", x -> x.i("userId") == uid)), this::recItem));
		});
		on("topicErrorList", r -> {
			int uid = r.i("recordingData.userId");
			return page(r, map(rev(where("records", x -> x.i("userId") == uid && x.i("failureNum") > 0)), this::recItem));
		});
		on("deleteUserExamAnswerRecodeing", r -> {
			t("records").remove(record(r, "recordingData."));
			return ok();
		});
		on("answerAnalyze", r -> {
			Row rec = record(r, "recordingData.");
			return ok("totalPoints", rec.i("score"), "data",
					map(rows(rec.get("answers")), a -> pick(a, "qid", "topicManageId", "topicType", "answer", "rightAnswers").with("counter", rec.i("counter"))));
		});
		on("examinationPaperCollect", r -> {
			Row p = paper(r, "examPapercollectData.");
			return mark("examCollects", true, "userId", user(r, "examPapercollectData.userId").i("id"), "paperId", p.i("id"), "paperNum", p.i("num"));
		});
		on("cancelExaminationPaperCollect", r -> mark("examCollects", false, "userId", r.i("examPapercollectData.userId"), "paperId",
				r.i("examPapercollectData.examinationPaperId"), "paperNum", r.i("examPapercollectData.examinationPaperNum")));
		on("queryExaminationPaperCollectList", r -> {
			int uid = user(r, "examPapercollectData.userId").i("id");
			return page(r, map(rev(where("examCollects", c -> c.i("userId") == uid)), c -> item(paper(c.i("paperId"), c.i("paperNum")), c.l("createTime"))));
		});
		on("getExamDenseRank", r -> {
			String k = "examScoreRecordData.";
			Row p = paper(r, k);
			int n = rows(p.get("topics")).size(), counter = r.i(k + "counter", -1), rank = 0, last = Integer.MIN_VALUE, mine = 0;
			List<Row> recs = where("records", x -> x.i("paperId") == p.i("id") && x.i("paperNum") == p.i("num")), ranks = new ArrayList<>();
			recs.sort((a, b) -> b.i("score") - a.i("score"));
			for (Row x : recs) {
				if (x.i("score") != last) {
					rank++;
					last = x.i("score");
				}
				if (x.i("counter") == counter)
					mine = ranks.size();
				Row u = find("users", x.i("userId"), "用户");
				ranks.add(new Row("userId", u.i("id"), "userName", u.s("name"), "userPic", face(r, u), "examinationPaperId", p.i("id"),
						"examinationPaperNum", p.i("num"), "totalScore", x.i("score"), "scorePercent", 100f * (n - x.i("failureNum")) / n, "denseRank", rank));
			}
			int size = r.i("pager.pageSize", 10);
			r.p.putIfAbsent("pager.currentPage", String.valueOf(mine / (size <= 0 ? 10 : size) + 1));
			return page(r, ranks);
		});

		// community (collect objectType 1 post, 2 column, 3 @user; getCollect Type 1 mine, 2 replied, 3 @me, 4 collected)
		on("getBbsClassifyPager", r -> {
			int pid = r.i("bbsClassifyData.id", 0), uid = r.i("authUserData.id", -1);
			if (pid != 0)
				find("columns", pid, "栏目");
			return page(r, map(where("columns", c -> c.i("parentId") == pid), c -> column(r, c, uid)));
		});
		on("getBbsCardInfoByClassifyId", r -> {
			int cid = find("columns", r.i("bbsClassifyData.id"), "栏目").i("id");
			return page(r, map(rev(where("posts", p -> p.i("classifyId") == cid)), p -> post(r, p)));
		});
		on("getBbsCardInfoByCount", r -> {
			String k = r.must("bbsCardData.content");
			return page(r, map(rev(where("posts", p -> (p.s("title") + " " + p.s("content")).contains(k))), p -> post(r, p)));
		});
		on("releaseBbsCard", r -> {
			Row u = user(r, "authUserData.id"), c = find("columns", r.i("bbsCardData.classifyId"), "栏目");
			check(!empty(r.s("bbsCardData.title")), "标题不能为空");
			Row p = new Row("id", id(), "classifyId", c.i("id"), "userId", u.i("id"), "title", r.s("bbsCardData.title"), "content", r.s("bbsCardData.content"),
					"attrIds", attIds(r, "bbsCardData.attrIds"), "browseNum", 0, "createTime", now());
			t("posts").add(p);
			return ok("id", p.i("id"), "data", post(r, p));
		});
		on("updateBbsCard", r -> {
			Row p = find("posts", r.i("bbsCardData.id"), "帖子");
			check(p.i("userId") == user(r, "authUserData.id").i("id"), "只能修改自己的帖子");
			check(where("replies", x -> x.i("cardId") == p.i("id")).isEmpty(), "已有回复的帖子不能修改");
			check(!empty(r.s("bbsCardData.title")), "标题不能为空");
			p.with("title", r.s("bbsCardData.title"), "content", r.s("bbsCardData.content"), "attrIds", attIds(r, "bbsCardData.attrIds"));
			return ok("id", p.i("id"), "data", post(r, p));
		});
		on("getBbsCardInfoById", r -> {
			Row p = find("posts", r.i("bbsCardData.id"), "帖子");
			p.put("browseNum", p.i("browseNum") + 1);
			return ok("id", p.i("id"), "data", post(r, p));
		});
		on("bbsCardReply", r -> {
			int pid = find("posts", r.i("bbsCardData.id"), "帖子").i("id");
			return page(r, map(rev(where("replies", x -> x.i("cardId") == pid)), x -> reply(r, x)));
		});
		on("addBbsCardReply", r -> {
			Row p = find("posts", r.i("bbsCardReplyData.cardId"), "帖子"), u = user(r, "authUserData.id");
			String ids = attIds(r, "bbsCardReplyData.attrIds");
			check(!empty(r.s("bbsCardReplyData.replyContent")) || !empty(ids), "回复内容不能为空");
			t("replies").add(new Row("id", id(), "cardId", p.i("id"), "userId", u.i("id"), "replyContent", r.s("bbsCardReplyData.replyContent"), "attrIds", ids,
					"createTime", now()));
			return ok();
		});
		on("uploadBbsAttrs", r -> {
			int uid = user(r, "authUserData.id").i("id");
			List<String> ids = new ArrayList<>(), memos = new ArrayList<>();
			for (Part p : r.parts)
				if ("memo".equals(p.name))
					memos.add(new String(p.data, StandardCharsets.UTF_8));
			for (Part p : r.parts)
				if ("upload".equals(p.name) && p.fileName != null) {
					int id = id();
					uploads.put(id, p.data);
					String n = p.fileName.toLowerCase();
					t("atts").add(new Row("id", id, "userId", uid, "name", ids.size() < memos.size() ? memos.get(ids.size()) : p.fileName,
							"type", n.endsWith(".3gp") || n.endsWith(".amr") ? "3gp" : "image"));
					ids.add(String.valueOf(id));
				}
			check(!ids.isEmpty(), "没有附件");
			return ok("ids", String.join(",", ids));
		});
		on("addUserBbsCardCollectFocus", r -> bbsMark(r, true));
		on("delUserBbsCardCollectFocus", r -> bbsMark(r, false));
		on("getConcernAboutMeColumn", r -> {
			int uid = user(r, "authUserData.id").i("id");
			Map<Integer, Row> groups = new LinkedHashMap<>();
			for (Row f : where("bbsCollects", f -> f.i("userId") == uid && f.i("objectType") == 2)) {
				Row c = find("columns", f.i("objectId"), "栏目"), parent = c.i("parentId") == 0 ? c : find("columns", c.i("parentId"), "栏目");
				rows(groups.computeIfAbsent(parent.i("id"), k -> column(r, parent, uid).with("tempList", new ArrayList<Row>())).get("tempList"))
						.add(column(r, c, uid));
			}
			return page(r, new ArrayList<>(groups.values()));
		});
		on("getUserBbsCardRelatedToMe", r -> {
			int type = r.i("Type"), uid = user(r, "authUserData.id").i("id");
			Predicate<Row> f = type == 1 ? p -> p.i("userId") == uid
					: type == 2 ? p -> !where("replies", x -> x.i("cardId") == p.i("id") && x.i("userId") == uid).isEmpty()
					: type == 3 ? p -> !where("bbsCollects", x -> x.i("objectType") == 3 && x.i("objectId") == p.i("id") && x.i("aYo") == uid).isEmpty()
					: type == 4 ? p -> !where("bbsCollects", x -> x.i("objectType") == 1 && x.i("objectId") == p.i("id") && x.i("userId") == uid).isEmpty()
					: null;
			check(f != null, "类型错误");
			return page(r, map(rev(where("posts", f)), p -> post(r, p).with("collect", type == 4)));
		});
		on("getBbsClassify", r -> {
			int pid = r.i("parentId", 0);
			return all(map(where("columns", c -> under(c, pid)), c -> column(r, c, -1)));
		});
		on("saveBbsClassify", r -> {
			user(r, "authUserData.id");
			int pid = r.i("bbsClassifyData.parentId", 0);
			if (pid != 0)
				find("columns", pid, "栏目");
			String name = r.must("bbsClassifyData.name").trim();
			check(where("columns", c -> c.i("parentId") == pid && name.equals(c.s("name"))).isEmpty(), "栏目名称已存在");
			t("columns").add(new Row("id", id(), "parentId", pid, "name", name, "createTime", now()));
			return ok();
		});

		// coins, gifts and orders
		on("addIntegralByUser", r -> {
			Row u = user(r, "authUserData.id"), rules = (Row) db.get("integralRules");
			String type = r.must("addIntegralData.type");
			if (!Objects.equals(u.s("sessionId"), r.s("addIntegralData.sessionId")))
				throw new Fail(3, "登录已失效");
			check(rules.containsKey(type), "未知的积分类型");
			int add = Math.max(0, r.i("addIntegralData.value")) * rules.i(type);
			u.put("totalIntegral", u.i("totalIntegral") + add);
			t("integrals").add(new Row("id", id(), "userId", u.i("id"), "type", type, "value", add, "createTime", now()));
			return ok("addIntegral", add, "totalIntegral", u.i("totalIntegral"));
		});
		on("getIntegralClassify", r -> {
			int pid = r.i("parentId", 0);
			return page(r, map(where("giftCategories", c -> c.i("parentId") == pid), c -> pick(c, "id", "name", "parentId").with("photoUrl", img(r, "gc" + c.i("id")),
					"isLeaf", where("giftCategories", x -> x.i("parentId") == c.i("id")).isEmpty() ? 1 : 0)));
		});
		on("getIntegralCommodityByClassifyId", r -> {
			int cid = find("giftCategories", r.i("integralCommodityData.integralClassifyId"), "礼品分类").i("id");
			return page(r, map(where("gifts", g -> g.i("categoryId") == cid), g -> gift(r, g)));
		});
		on("getIntegralCommodityByKeyWordSearch", r -> {
			String k = r.must("integralCommodityData.name");
			return page(r, map(where("gifts", g -> g.s("name").contains(k)), g -> gift(r, g)));
		});
		on("getIntegralCommodityDetailById", r -> {
			Row g = find("gifts", r.i("id"), "礼品");
			return ok("data", pick(g, "name", "integral", "colour", "texture", "weight", "productSize", "brand", "overview", "memo").with("photoUrl", img(r, "gift" + g.i("id"))));
		});
		on("integralOrder", r -> {
			String k = "integralOrderData.", phone = String.valueOf(r.s(k + "addresseePhone"));
			Row g = find("gifts", r.i(k + "integralCommodityId"), "礼品"), u = user(r, k + "createBy.id");
			int q = r.i(k + "quantity"), cost = q * g.i("integral");
			check(q > 0, "数量错误");
			check(!empty(r.s(k + "addressee")) && !empty(r.s(k + "address")), "收货信息不完整");
			check(phone.matches("\\d{5,15}"), "手机号码格式错误");
			if (u.i("totalIntegral") < cost)
				throw new Fail(2, "金币不足");
			u.put("totalIntegral", u.i("totalIntegral") - cost);
			int id = id();
			t("orders").add(new Row("id", id, "orderNo", 20000000L + id, "userId", u.i("id"), "giftId", g.i("id"), "name", g.s("name"), "quantity", q,
					"integral", g.i("integral"), "addressee", r.s(k + "addressee"), "address", r.s(k + "address"), "addresseePhone", Long.parseLong(phone),
					"express", "待发货", "expressNo", "", "createTime", now()));
			return ok("totalIntegral", u.i("totalIntegral"));
		});
		on("getIntegralCommodityHistoryOrderByUserId", r -> {
			int uid = user(r, "authUserData.createBy.id").i("id");
			return page(r, map(rev(where("orders", o -> o.i("userId") == uid)),
					o -> pick(o, "id", "name", "integral", "quantity").with("time", o.l("createTime"), "photoUrl", img(r, "gift" + o.i("giftId")), "expressNo", 0)));
		});
		on("getIntegralCommodityHistoryOrderDetail", r -> {
			Row o = find("orders", r.i("id"), "订单");
			return ok("data", pick(o, "integral", "express", "name", "expressNo", "orderNo", "quantity", "addressee", "address", "addresseePhone")
					.with("id", o.i("giftId"), "time", o.l("createTime"), "orderId", o.i("id")));
		});

		// news
		on("getNewsTree", r -> {
			int pid = r.i("parentId", 0);
			return all(map(where("channels", c -> c.i("parentId") == pid), c -> pick(c, "id", "name", "parentId")));
		});
		on("getNewsDocumentById", r -> {
			int cid = find("channels", r.i("queryInfo.id"), "频道").i("id");
			return page(r, map(rev(where("articles", a -> a.i("channelId") == cid)), a -> pick(a, "id", "title", "about", "createTime").with(
					"bannerPhotoUrl", img(r, "news" + a.i("id")), "fileUrl", img(r, "news" + a.i("id")), "htmlFileUrl", r.base + FILES + "news/" + a.i("id") + ".html",
					"replyCont", where("newsReplies", x -> x.i("docId") == a.i("id")).size())));
		});
		on("getNewsDocumentReply", r -> {
			int did = find("articles", r.i("queryInfo.id"), "新闻").i("id");
			return page(r, map(rev(where("newsReplies", x -> x.i("docId") == did)), x -> {
				Row u = find("users", x.i("userId"), "用户");
				return new Row("replyMsg", x.s("content"), "authUserId", u.s("id"), "authUserName", u.s("name"), "authUserPic", face(r, u), "time", x.l("createTime"));
			}));
		});
		on("replyNewsDocumentById", r -> {
			Row a = find("articles", r.i("queryInfo.id"), "新闻"), u = user(r, "authUserData.id");
			t("newsReplies").add(new Row("id", id(), "docId", a.i("id"), "userId", u.i("id"), "content", r.must("jsonStr"), "createTime", now()));
			return ok();
		});

		// certificates, class hours, enterprise data
		on("getCategoryStringDiploma", r -> {
			int uid = user(r, "authUserData.id").i("id"), pid = r.i("parentId", 0);
			return all(map(where("diplomaCourses", c -> pid == 0 || c.i("parentId") == pid), c -> course(c, uid)));
		});
		on("applyDiploma", r -> {
			String k = "diplomaUserApplyManageData.";
			Row u = user(r, k + "createBy.id"), c = find("diplomaCourses", r.i(k + "eduCurriculaId"), "课程");
			check(course(c, u.i("id")).b("applyDiploma"), "该课程学习时长不足");
			check(diploma(u.i("id"), c.i("id")) == null, "已申请过该证书");
			check(!empty(r.s(k + "name")), "姓名不能为空");
			check(String.valueOf(r.s(k + "idCardNo")).matches("\\d{17}[\\dXx]|\\d{15}"), "身份证号码格式错误");
			check(find("uploads", r.i(k + "photo"), "照片").i("userId") == u.i("id"), "照片不存在");
			Row d = new Row("id", id(), "userId", u.i("id"), "courseId", c.i("id"), "name", r.s(k + "name"), "sex", r.i(k + "sex", 0),
					"idCardNo", r.s(k + "idCardNo"), "photo", r.i(k + "photo"), "createTime", now());
			t("diplomas").add(d);
			return ok("data", List.of(diplomaView(r, d)));
		});
		on("viweDiploma", r -> {
			String k = "diplomaUserApplyManageData.";
			Row d = diploma(user(r, k + "createBy.id").i("id"), find("diplomaCourses", r.i(k + "eduCurriculaId"), "课程").i("id"));
			check(d != null, "尚未获得该证书");
			return ok("data", List.of(diplomaView(r, d)));
		});
		on("uploadDiplomaPic", r -> ok("id", save(r, "image", user(r, "authUserData.id").i("id")), "result", "success"));
		on("queryClassHourByUserByMobile", r -> {
			int uid = find("users", r.json("jsonStr").i("userId"), "用户").i("id"), ld = learnDuration();
			return all(map(where("categories", c -> c.i("sourceType") == 1 && where("categories", x -> x.i("parentId") == c.i("id")).isEmpty()), c -> {
				int hours = watched(uid, c.i("id"), ld) / ld;
				return new Row("code", c.s("id"), "name", c.s("name"), "pcLearntime", 0, "mobileLearntime", hours, "totalLearntime", hours);
			}));
		});
		on("enterpriseLearnStat", r -> {
			String unit = user(r, "authUserData.id").s("unit");
			check(!empty(unit), "您尚未加入企业");
			List<Row> staff = where("users", x -> unit.equals(x.s("unit"))), data = new ArrayList<>();
			int hours = 0;
			for (Row c : t("diplomaCourses")) {
				int users = 0, diplomas = 0, secs = 0;
				for (Row x : staff) {
					int w = watched(x.i("id"), c.i("id"), 0);
					users += w > 0 ? 1 : 0;
					secs += w;
					diplomas += diploma(x.i("id"), c.i("id")) == null ? 0 : 1;
				}
				data.add(new Row("eduCurriculaName", c.s("name"), "totalUser", users, "totalDiplomaUser", diplomas, "totalHours", secs));
				hours += secs;
			}
			return ok("unit", unit, "totalUser", staff.size(), "totalHours", hours, "data", data,
					"totalDiplomaUser", staff.stream().filter(x -> !where("diplomas", d -> d.i("userId") == x.i("id")).isEmpty()).count());
		});
	}
}
