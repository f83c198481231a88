/*
 * Stand-in for the app's backend (every URL of net/API.java, built from API.DOMAIN), which cannot
 * be had. It runs in-process on the JDK's com.sun.net.httpserver, bound to 127.0.0.1 on a free
 * port; the start and the tests set API.DOMAIN to baseUrl(). All state is in memory and every reply
 * is computed from the request and that state: captcha codes it issued, users with md5 passwords,
 * tokens, each user's policies and claim cases, uploaded pictures it stores and serves back, case
 * status moved by uploads, archives, banners and HTML pages, bank cards, feedback, red-dot counts,
 * push registrations, an upgrade answer from the version sent, notice PDFs and an apk it serves.
 * JSON replies are {"status":1|0,"msg":..,"data":..} as the app's json/ parsers read them; a wrong
 * code, password or token gets status 0 with a message.
 */
package com.meldarel.supeibao.server;

import com.meldarel.supeibao.server.Model.Archive;
import com.meldarel.supeibao.server.Model.Banner;
import com.meldarel.supeibao.server.Model.Case;
import com.meldarel.supeibao.server.Model.Log;
import com.meldarel.supeibao.server.Model.Picture;
import com.meldarel.supeibao.server.Model.Policy;
import com.meldarel.supeibao.server.Model.Product;
import com.meldarel.supeibao.server.Model.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public final class StubServer {

	/** A user who bought cover: one policy per case status, bank cards, archives. */
	public static final String COVERED_PHONE = "13800138000";
	/** A user without cover: no policies, no bank cards. */
	public static final String UNCOVERED_PHONE = "13800138001";
	public static final String SEED_PASSWORD = "123456";

	private static final String NOT_LOGGED_IN = "登录已过期，请重新登录";
	private static final long DAY = 86400;
	private static final long CODE_LIFETIME = 600;
	/** Runtime case and picture ids: above every seed id and never reused in this process. */
	private static final AtomicInteger NEXT_ID = new AtomicInteger((int) (System.currentTimeMillis() / 1000));
	private static final SecureRandom RANDOM = new SecureRandom();

	/** A verification code issued for (phone, reqmode). */
	private static final class Code {
		String code;
		long expires;
		/** The requester, for reqmode 3 (binding a new phone). */
		int uid;
	}

	/** A call that needs the user the token names. */
	private interface UserCall {
		Reply answer(User u, Request r);
	}

	/** One HTTP reply. */
	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private final HttpServer http;
	private final ExecutorService executor;
	private final String base;
	private final Files files = new Files();

	private final Map<Integer, User> users = new LinkedHashMap<>();
	private final Map<String, Integer> tokens = new HashMap<>();
	private final Map<String, Code> codes = new HashMap<>();
	private final Map<String, String> lastCodes = new HashMap<>();
	private final Map<String, Policy> policies = new LinkedHashMap<>();
	private final Map<Integer, Case> cases = new HashMap<>();
	private final List<Archive> archives = new ArrayList<>();
	private final List<Banner> banners = new ArrayList<>();
	/** Each entry: uid or "", contact phone, content, time. */
	private final List<String[]> feedback = new ArrayList<>();
	/** Device id to {push client id, uid or ""}. */
	private final Map<String, String[]> pushClients = new HashMap<>();
	private int nextUid = 1001;
	private int nextSeedPicture = 5001;
	private int latestVersion;
	private int minSupportedVersion;
	private String apkPath = "";

	private StubServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::handle);
		seed();
	}

	/** Starts a server with the seed data on 127.0.0.1 and a free port. */
	public static StubServer start() {
		try {
			StubServer server = new StubServer();
			server.http.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** "http://127.0.0.1:PORT/", the value for API.DOMAIN. */
	public String baseUrl() {
		return base;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** The last verification code issued for the phone (as the SMS would deliver it), or null. */
	public synchronized String lastCode(String phone) {
		return lastCodes.get(phone);
	}

	/** The push client id a device of the user with this phone registered, or null. */
	public synchronized String pushClientOf(String phone) {
		User u = userByPhone(phone);
		String uid = u == null ? null : String.valueOf(u.uid);
		return pushClients.values().stream().filter(c -> c[1].equals(uid)).map(c -> c[0]).findFirst().orElse(null);
	}

	/**
	 * Publishes an apk of version latestVersionCode: the upgrade check answers uptype 3 for versions
	 * from latestVersionCode on, 2 (forced) below minSupportedVersionCode, 1 (optional) in between.
	 * Without a release the answer is always 3.
	 */
	public synchronized void setRelease(int latestVersionCode, int minSupportedVersionCode) {
		latestVersion = latestVersionCode;
		minSupportedVersion = minSupportedVersionCode;
		apkPath = files.put("apk", "peifubao-" + latestVersionCode + "-", ".apk", Files.apk(latestVersionCode),
				"application/vnd.android.package-archive", 0);
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Request r = new Request(exchange);
			synchronized (this) {
				reply = dispatch(r);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private Reply dispatch(Request r) {
		if (r.path.startsWith("files/")) {
			return file(r);
		}
		switch (r.path) {
		case "apiv1_banner":
			return bannerList();
		case "apiv1_banner/detail":
			return bannerPage(r);
		case "apiv1_agreement":
			return page(200, "用户协议", "<h3>速赔宝用户协议</h3><p>1. 用户注册时须提供真实的手机号和证件信息。</p>"
					+ "<p>2. 用户上传的理赔资料仅用于本次理赔审核。</p><p>3. 密码以加密形式保存，请妥善保管账号。</p>");
		case "apiv1_cfg/apply":
			return page(200, "如何申请赔付", "<h3>如何申请赔付</h3><ol><li>购买理赔保障产品并注册账号</li>"
					+ "<li>在首页选择保单，按类别拍摄单据</li><li>填写账单金额并提交，等待审核</li>"
					+ "<li>审核通过后查看赔付通知书</li></ol>");
		case "apiv1_code/authcode":
			return issueCode(r);
		case "apiv1_code/ckauthcode":
			return checkCode(r);
		case "apiv1_reg":
			return register(r);
		case "apiv1_login":
			return login(r);
		case "apiv1_editpwd":
			return asUser(r, this::modifyPassword);
		case "apiv1_repwd":
			return resetPassword(r);
		case "apiv1_user/updatephone":
			return asUser(r, this::bindPhone);
		case "apiv1_user/info":
			return asUser(r, this::userInfo);
		case "apiv1_user/edithead":
			return asUser(r, this::uploadHead);
		case "apiv1_user/bank":
			return asUser(r, this::bank);
		case "apiv1_feedback":
			return feedback(r);
		case "apiv1_cfg/upgrade":
			return upgrade(r);
		case "apiv1_cfg/updateptk":
			return pushToken(r);
		case "apiv1_policy":
			return asUser(r, this::policyList);
		case "apiv1_policy/detail":
			return policyPage(r);
		case "apiv1_case/init":
			return asUser(r, this::caseInit);
		case "apiv1_case/loan":
			return asUser(r, this::caseLoan);
		case "apiv1_case/upload":
			return asUser(r, this::caseUpload);
		case "apiv1_case/number":
			return asUser(r, this::redPoints);
		case "apiv1_archives":
			return asUser(r, this::archiveList);
		case "apiv1_archives/detail":
			return asUser(r, this::archiveDetail);
		default:
			return page(404, "404", "<p>内容不存在</p>");
		}
	}

	/** Runs the call for the user the token names; status 0 without a valid token. */
	private Reply asUser(Request r, UserCall call) {
		User u = currentUser(r);
		return u == null ? fail(NOT_LOGGED_IN) : call.answer(u, r);
	}

	private static Reply ok(String msg, Object data) {
		Map<String, Object> body = Json.obj("status", 1, "msg", msg);
		if (data != null) {
			body.put("data", data);
		}
		return json(body);
	}

	private static Reply fail(String msg) {
		return json(Json.obj("status", 0, "msg", msg));
	}

	private static Reply json(Object body) {
		return new Reply(200, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply page(int status, String title, String body) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + escape(title)
				+ "</title></head><body>" + body + "</body></html>";
		return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private String url(String path) {
		return path.isEmpty() ? "" : base + path;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ------------------------------------------------------------------ users and codes

	private User currentUser(Request r) {
		Integer uid = tokens.get(r.get("atk"));
		return uid == null ? null : users.get(uid);
	}

	private User userByPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	private static boolean owns(User u, Policy p) {
		return p.insuredCritcode.equalsIgnoreCase(u.critcode);
	}

	/** The user's policies, newest first. */
	private List<Policy> policiesOf(User u) {
		List<Policy> list = policies.values().stream().filter(p -> owns(u, p)).collect(Collectors.toList());
		Collections.reverse(list);
		return list;
	}

	/** "1" when the user has bought cover, i.e. owns a policy. */
	private String userType(User u) {
		return policiesOf(u).isEmpty() ? "0" : "1";
	}

	/** The reply of login and register: a new token for the user. */
	private Reply loggedIn(String msg, User u) {
		String token = Files.randomId(32);
		tokens.put(token, u.uid);
		return ok(msg, Json.obj("token", token, "uid", String.valueOf(u.uid), "user_type", userType(u), "ackout", 0));
	}

	private static boolean validPhone(String phone) {
		return phone.matches("1\\d{10}");
	}

	private static boolean validMd5(String md5) {
		return md5.matches("[0-9a-fA-F]{32}");
	}

	/** Null when the code for (phone, mode) is right; the message otherwise. The code is not used up. */
	private String codeError(String phone, int mode, String code, User requester) {
		Code c = codes.get(phone + "#" + mode);
		if (c == null || (mode == 3 && (requester == null || c.uid != requester.uid))) {
			return "请先获取验证码";
		}
		if (now() > c.expires) {
			codes.remove(phone + "#" + mode);
			return "验证码已过期";
		}
		return c.code.equals(code) ? null : "验证码错误";
	}

	/** As codeError, and a right code is used up. */
	private String useCode(String phone, int mode, String code, User requester) {
		String error = codeError(phone, mode, code, requester);
		if (error == null) {
			codes.remove(phone + "#" + mode);
		}
		return error;
	}

	private Reply issueCode(Request r) {
		String phone = r.get("phone");
		int mode = toInt(r.get("reqmode"));
		if (!validPhone(phone)) {
			return fail("手机号格式不正确");
		}
		if (mode < 1 || mode > 3) {
			return fail("请求类型错误");
		}
		User requester = currentUser(r);
		if (mode == 2 && userByPhone(phone) == null) {
			return fail("该手机号未注册");
		}
		if (mode == 3) {
			if (requester == null) {
				return fail(NOT_LOGGED_IN);
			}
			if (userByPhone(phone) != null) {
				return fail("该手机号已被注册");
			}
		}
		Code c = new Code();
		c.code = String.format("%06d", RANDOM.nextInt(1000000));
		c.expires = now() + CODE_LIFETIME;
		c.uid = requester == null ? 0 : requester.uid;
		codes.put(phone + "#" + mode, c);
		lastCodes.put(phone, c.code);
		System.out.println("[StubServer] 验证码 " + phone + " (reqmode " + mode + "): " + c.code);
		return ok("验证码已发送", Json.obj("code", c.code));
	}

	private Reply checkCode(Request r) {
		String phone = r.get("phone");
		int mode = toInt(r.get("reqmode"));
		User requester = currentUser(r);
		if (mode == 3 && requester == null) {
			return fail(NOT_LOGGED_IN);
		}
		String error = codeError(phone, mode, r.get("code"), requester);
		if (error != null) {
			return fail(error);
		}
		boolean registered = userByPhone(phone) != null;
		if (mode == 3 && registered) {
			return fail("该手机号已被注册");
		}
		// Only the register flow learns that the phone is taken; the reset flow goes on with 0.
		return ok("验证成功", Json.obj("isreghone", mode == 1 && registered ? 1 : 0));
	}

	private Reply register(Request r) {
		String phone = r.get("phone");
		String ptxt = r.get("ptxt");
		String name = r.get("name");
		String critcode = r.get("critcode");
		String crittypeInfo = r.get("crittype_info");
		if (phone.isEmpty() || ptxt.isEmpty() || name.isEmpty() || critcode.isEmpty() || crittypeInfo.isEmpty()) {
			return fail("请填写完整的注册信息");
		}
		if (!validPhone(phone)) {
			return fail("手机号格式不正确");
		}
		if (!validMd5(ptxt)) {
			return fail("密码格式错误");
		}
		if (userByPhone(phone) != null) {
			return fail("该手机号已注册");
		}
		String error = useCode(phone, 1, r.get("code"), null);
		if (error != null) {
			return fail(error);
		}
		return loggedIn("注册成功", addUser(phone, ptxt.toLowerCase(), name, crittypeInfo, critcode, 0));
	}

	private Reply login(Request r) {
		User u = userByPhone(r.get("phone"));
		if (u == null || !u.pwdMd5.equalsIgnoreCase(r.get("ptxt"))) {
			return fail("账号或密码错误");
		}
		return loggedIn("登录成功", u);
	}

	private Reply modifyPassword(User u, Request r) {
		if (!u.pwdMd5.equalsIgnoreCase(r.get("oldptxt"))) {
			return fail("原密码错误");
		}
		if (!validMd5(r.get("newptxt"))) {
			return fail("新密码格式错误");
		}
		u.pwdMd5 = r.get("newptxt").toLowerCase();
		return ok("密码修改成功", null);
	}

	private Reply resetPassword(Request r) {
		String phone = r.get("phone");
		User u = userByPhone(phone);
		if (u == null) {
			return fail("该手机号未注册");
		}
		if (!validMd5(r.get("newptxt"))) {
			return fail("新密码格式错误");
		}
		String error = useCode(phone, 2, r.get("code"), null);
		if (error != null) {
			return fail(error);
		}
		u.pwdMd5 = r.get("newptxt").toLowerCase();
		return ok("密码重置成功", null);
	}

	private Reply bindPhone(User u, Request r) {
		String phone = r.get("newphone");
		if (!validPhone(phone)) {
			return fail("手机号格式不正确");
		}
		if (userByPhone(phone) != null) {
			return fail("该手机号已被注册");
		}
		String error = useCode(phone, 3, r.get("code"), u);
		if (error != null) {
			return fail(error);
		}
		u.phone = phone;
		return ok("绑定成功", null);
	}

	private Reply userInfo(User u, Request r) {
		return ok("", Json.obj("name", u.name, "headimg", url(u.headimg), "phone", u.phone, "user_type", userType(u),
				"critcode", u.critcode, "crittype_info", u.crittypeInfo, "insuredgrade", u.insuredgrade));
	}

	private Reply uploadHead(User u, Request r) {
		if (r.file == null || r.file.length == 0) {
			return fail("请选择头像图片");
		}
		String type = Files.imageType(r.file);
		if (type == null) {
			return fail("图片格式错误");
		}
		if (!u.headimg.isEmpty()) {
			files.remove(u.headimg);
		}
		u.headimg = files.put("head", u.uid + "_", Files.extension(type), r.file, type, u.uid);
		return ok("上传成功", Json.obj("headimg", url(u.headimg)));
	}

	private Reply bank(User u, Request r) {
		List<Object> list = new ArrayList<>();
		for (String[] card : u.banks) {
			list.add(Json.obj("bank", card[0], "bankcode", card[1]));
		}
		return ok("", list);
	}

	private Reply feedback(Request r) {
		String content = r.get("content");
		if (content.isEmpty()) {
			return fail("反馈内容不能为空");
		}
		if (content.codePointCount(0, content.length()) > 500) {
			return fail("反馈内容不能超过500字");
		}
		User u = currentUser(r);
		feedback.add(new String[] { u == null ? "" : String.valueOf(u.uid), r.get("phone"), content,
				String.valueOf(now()) });
		return ok("感谢您的反馈", null);
	}

	private Reply upgrade(Request r) {
		int version = toInt(r.get("version"));
		int uptype;
		if (apkPath.isEmpty() || version >= latestVersion) {
			uptype = 3;
		} else if (version < minSupportedVersion) {
			uptype = 2;
		} else {
			uptype = 1;
		}
		return ok("", Json.obj("newinver", Math.max(latestVersion, version), "uptype", uptype, "download",
				uptype == 3 ? "" : url(apkPath), "description", uptype == 3 ? "已是最新版本" : "修复若干问题，提升上传速度"));
	}

	private Reply pushToken(Request r) {
		User u = currentUser(r);
		String did = r.get("did");
		if (did.isEmpty()) {
			return fail("设备号为空");
		}
		pushClients.put(did, new String[] { r.get("cid"), u == null ? "" : String.valueOf(u.uid) });
		return ok("", null);
	}

	// ------------------------------------------------------------------ policies and cases

	private static int status(Policy p) {
		return p.current == null ? -1 : p.current.status;
	}

	private Reply policyList(User u, Request r) {
		List<Object> list = new ArrayList<>();
		for (Policy p : policiesOf(u)) {
			list.add(Json.obj("policyno", p.policyno, "insurance_no", p.holder, "insurance_name", p.product.insurerShort,
					"policyname", p.plate, "product_name", p.product.name, "organition_name", p.product.insurer, "img",
					url(p.product.logo), "starttime", p.starttime, "endtime", p.endtime, "status", status(p),
					"telephone", p.product.telephone, "datatype", p.product.datatype));
		}
		return ok("", list);
	}

	private Reply policyPage(Request r) {
		User u = currentUser(r);
		if (u == null) {
			return page(200, "产品详情", "<p>请重新登录</p>");
		}
		Policy p = policies.get(r.get("policyno"));
		if (p == null || !owns(u, p)) {
			return page(200, "产品详情", "<p>保单不存在</p>");
		}
		Product pr = p.product;
		return page(200, pr.name, "<h3>" + escape(pr.name) + "</h3><p>承保公司：" + escape(pr.insurer) + "</p><p>保单号："
				+ escape(p.policyno) + "</p><p>被保险人：" + escape(u.name) + "</p><p>保险期间：" + p.starttime + " 至 "
				+ p.endtime + "</p><p>保障内容：" + escape(pr.description) + "</p><p>理赔电话：" + pr.telephone + "</p>");
	}

	/** The case the request names by case_id, if it belongs to the user; else null. */
	private Case ownCase(User u, Request r) {
		Case c = cases.get(toInt(r.get("case_id")));
		return c != null && owns(u, c.policy) ? c : null;
	}

	private Reply caseInit(User u, Request r) {
		Policy p = policies.get(r.get("policyno"));
		if (p == null || !owns(u, p)) {
			return fail("保单不存在");
		}
		Case c = p.current;
		if (c == null) {
			c = openCase(p, NEXT_ID.incrementAndGet(), now());
		}
		c.unread = false;
		return ok("", Json.obj("case_id", c.caseId, "datatype_list", pictures(c.images), "bdatatype_list",
				String.join(",", p.product.required), "casefail",
				c.casefail.entrySet().stream().map(n -> Json.obj("datatype", n.getKey(), "introduce", n.getValue()))
						.collect(Collectors.toList()),
				"optlog", logs(c.optlog), "updated", c.updated, "upload_time", c.uploadTime, "fee", c.fee,
				"is_dishonor", c.isDishonor, "dishonor_introduce", c.dishonorIntroduce, "loss_notice",
				url(c.lossNotice)));
	}

	private Reply caseLoan(User u, Request r) {
		Case c = ownCase(u, r);
		if (c == null) {
			return fail("案件不存在");
		}
		if (c.status != 0 && c.status != 1) {
			return fail("案件已进入审核，不能修改金额");
		}
		String fee = r.get("fee");
		if (!fee.matches("\\d{1,3}(\\.\\d{1,2})?")) {
			return fail("请输入正确的金额");
		}
		if (Double.parseDouble(fee) > 500) {
			return fail("赔付金额不能超过500元");
		}
		c.fee = fee;
		return ok("金额已提交", null);
	}

	private Reply caseUpload(User u, Request r) {
		Case c = ownCase(u, r);
		if (c == null) {
			return fail("案件不存在");
		}
		if (!r.get("policyno").equals(c.policy.policyno)) {
			return fail("保单与案件不符");
		}
		if (c.status == 3 || c.status == 4) {
			return fail("案件已结案，不能上传");
		}
		String key = r.get("datatype");
		if (!c.images.containsKey(key)) {
			return fail("资料类型错误");
		}
		if (r.file == null || r.file.length == 0) {
			return fail("请选择图片");
		}
		String type = Files.imageType(r.file);
		if (type == null) {
			return fail("图片格式错误");
		}
		Picture pic = new Picture();
		pic.dtId = NEXT_ID.incrementAndGet();
		String name = Files.randomId(20);
		pic.img = files.put("case", name, Files.extension(type), r.file, type, 0);
		byte[] small = Files.thumbnail(r.file);
		String smallType = Files.imageType(small);
		pic.imgSmall = files.put("case", name + "_s", Files.extension(smallType), small, smallType, 0);
		pic.round = c.round;
		c.images.get(key).add(pic);
		afterUpload(c);
		return ok("上传成功", Json.obj("dt_id", pic.dtId, "img", url(pic.img), "img_small", url(pic.imgSmall), "status",
				c.status));
	}

	/** Moves the case on once the pictures it waits for are there. */
	private void afterUpload(Case c) {
		long now = now();
		if (c.status == 0) {
			for (String key : c.policy.product.required) {
				if (c.images.get(key).isEmpty()) {
					return;
				}
			}
			if (c.uploadTime == 0) {
				c.uploadTime = now;
			}
			toReview(c, "资料已提交，等待审核", now);
		} else if (c.status == 2 || c.status == 5) {
			for (String key : c.casefail.keySet()) {
				List<Picture> list = c.images.get(key);
				if (list == null || list.stream().noneMatch(p -> p.round == c.round)) {
					return;
				}
			}
			toReview(c, "补充资料已提交", now);
		} else if (c.status == 7) {
			toReview(c, "补充资料已提交", now);
		}
	}

	private static void toReview(Case c, String title, long now) {
		c.status = 1;
		c.casefail.clear();
		c.round++;
		c.updated = now;
		c.optlog.add(0, new Log(title, now));
	}

	private Reply redPoints(User u, Request r) {
		long caseCount = cases.values().stream().filter(c -> c.unread && owns(u, c.policy)).count();
		long archiveCount = archives.stream().filter(a -> a.unread && owns(u, a.policy)).count();
		return ok("", Json.obj("case", caseCount, "archives", archiveCount));
	}

	private List<Archive> archivesOf(User u) {
		return archives.stream().filter(a -> owns(u, a.policy))
				.sorted(Comparator.comparingLong((Archive a) -> a.closingTime).reversed()).collect(Collectors.toList());
	}

	private Reply archiveList(User u, Request r) {
		List<Object> list = new ArrayList<>();
		for (Archive a : archivesOf(u)) {
			Product p = a.policy.product;
			list.add(Json.obj("policyno", a.policy.policyno, "case_id", a.caseId, "closing_time", a.closingTime,
					"upload_time", a.uploadTime, "is_dishonor", a.isDishonor, "payment_amount", a.paymentAmount,
					"product_name", p.name, "datatype", p.datatype, "img", url(p.logo), "telephone", p.telephone,
					"sourceflag", a.sourceflag));
		}
		return ok("", list);
	}

	private Reply archiveDetail(User u, Request r) {
		int caseId = toInt(r.get("case_id"));
		for (Archive a : archivesOf(u)) {
			if (a.caseId == caseId && a.policy.policyno.equals(r.get("policyno"))) {
				a.unread = false;
				// upload_time carries the closing moment: the app shows it on its leading "已结案" row.
				return ok("", Json.obj("datatype_list", pictures(a.images), "is_dishonor", a.isDishonor, "upload_time",
						a.closingTime, "closing_time", a.closingTime, "loss_notice", url(a.lossNotice),
						"dishonor_introduce", a.dishonorIntroduce, "optlog", logs(a.optlog)));
			}
		}
		return fail("档案不存在");
	}

	private Map<String, Object> pictures(Map<String, List<Picture>> images) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (Map.Entry<String, List<Picture>> e : images.entrySet()) {
			map.put(e.getKey(), e.getValue().stream()
					.map(p -> Json.obj("dt_id", p.dtId, "img", url(p.img), "img_small", url(p.imgSmall)))
					.collect(Collectors.toList()));
		}
		return map;
	}

	private static List<Object> logs(List<Log> logs) {
		return logs.stream().map(l -> Json.obj("title", l.title, "created", l.created)).collect(Collectors.toList());
	}

	// ------------------------------------------------------------------ banners, pages, files

	private Reply bannerList() {
		List<Object> list = new ArrayList<>();
		for (Banner b : banners) {
			list.add(Json.obj("id", b.id, "img", url(b.img), "title", b.title, "url",
					base + "Apiv1_Banner/detail?id=" + b.id));
		}
		return ok("", list);
	}

	private Reply bannerPage(Request r) {
		int id = toInt(r.get("id"));
		for (Banner b : banners) {
			if (b.id == id) {
				return page(200, b.title, b.html);
			}
		}
		return page(404, "内容不存在", "<p>内容不存在</p>");
	}

	private Reply file(Request r) {
		Files.Stored f = files.get(r.rawPath);
		if (f == null) {
			return page(404, "404", "<p>文件不存在</p>");
		}
		if (f.ownerUid != 0) {
			Integer uid = tokens.get(r.get("atk"));
			if (uid == null || uid != f.ownerUid) {
				return page(403, "403", "<p>无权访问</p>");
			}
		}
		return new Reply(200, f.type, f.bytes);
	}

	// ------------------------------------------------------------------ seed data

	private static String md5Hex(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private User addUser(String phone, String pwdMd5, String name, String crittypeInfo, String critcode, int grade) {
		User u = new User();
		u.uid = nextUid++;
		u.phone = phone;
		u.pwdMd5 = pwdMd5;
		u.name = name;
		u.crittypeInfo = crittypeInfo;
		u.critcode = critcode;
		u.insuredgrade = grade;
		users.put(u.uid, u);
		return u;
	}

	private Product product(String name, String datatype, String insurer, String insurerShort, int colour,
			String telephone, String categories, String required, String description) {
		Product p = new Product();
		p.name = name;
		p.datatype = datatype;
		p.insurer = insurer;
		p.insurerShort = insurerShort;
		p.logo = files.put("logo", "", ".png", Files.png(96, 96, colour), "image/png", 0);
		p.telephone = telephone;
		p.categories = categories.split(",");
		p.required = required.split(",");
		p.description = description;
		return p;
	}

	/** A policy the user holds and is insured by. */
	private Policy policy(String policyno, Product product, User insured) {
		Policy p = new Policy();
		p.policyno = policyno;
		p.product = product;
		p.insuredCritcode = insured.critcode;
		p.holder = insured.name;
		p.plate = "京A" + policyno.substring(policyno.length() - 5);
		p.starttime = "2026-01-01";
		p.endtime = "2026-12-31";
		policies.put(policyno, p);
		return p;
	}

	/** A new case with an empty list per category of the product, in status 0. */
	private Case openCase(Policy p, int caseId, long created) {
		Case c = new Case();
		c.caseId = caseId;
		c.policy = p;
		for (String key : p.product.categories) {
			c.images.put(key, new ArrayList<>());
		}
		c.optlog.add(new Log("创建理赔申请", created));
		c.updated = created;
		p.current = c;
		cases.put(caseId, c);
		return c;
	}

	private Picture seedPicture(int colour) {
		Picture p = new Picture();
		p.dtId = nextSeedPicture++;
		String name = Files.randomId(20);
		p.img = files.put("case", name, ".png", Files.png(480, 320, colour), "image/png", 0);
		p.imgSmall = files.put("case", name + "_s", ".png", Files.png(120, 80, colour), "image/png", 0);
		return p;
	}

	private String seedNotice(int caseId, String amount) {
		return files.put("notice", caseId + "-", ".pdf", Files.pdf("Claim notice - case " + caseId,
				"Amount paid: " + amount + " CNY", "Issued by the insurer"), "application/pdf", 0);
	}

	/** A case in the given status: submitted an hour after opening, and a last step at `last` (0: none). */
	private Case seedCase(Policy p, int caseId, int status, long opened, String fee, String lastStep, long last,
			String... pictureKeys) {
		Case c = openCase(p, caseId, opened);
		for (String key : pictureKeys) {
			c.images.get(key).add(seedPicture(0x8899aa + 0x111111 * (c.images.get(key).size() % 3)));
		}
		c.status = status;
		c.fee = fee;
		if (status > 0) {
			c.uploadTime = opened + 3600;
			c.optlog.add(0, new Log("资料已提交，等待审核", c.uploadTime));
			c.updated = c.uploadTime;
			c.round = 1;
		}
		if (lastStep != null) {
			c.optlog.add(0, new Log(lastStep, last));
			c.updated = last;
		}
		return c;
	}

	private void seed() {
		long now = now();
		Product accident = product("意外医疗保障", "意外险", "中国平安财产保险", "平安", 0x2a6fdb, "4001234567",
				"requisition,receipt,chargeList,medicalItem,identity,accountCertificate,other",
				"requisition,receipt,identity", "意外伤害门诊及住院医疗费用，单次账单500元以内快速赔付");
		Product hospital = product("住院津贴", "健康险", "中国人寿财产保险", "人寿", 0x27a36b, "4008001234",
				"requisition,receipt,medicalRecordsOfSpecialDiseases,payeeOfIdentity,other", "requisition,receipt",
				"住院期间按日给付津贴");

		String password = md5Hex(SEED_PASSWORD);
		User covered = addUser(COVERED_PHONE, password, "张三", "身份证", "110101199003078888", 1);
		covered.banks.add(new String[] { "中国工商银行", "6222 **** **** 0123" });
		covered.banks.add(new String[] { "招商银行", "6225 **** **** 4567" });
		addUser(UNCOVERED_PHONE, password, "李四", "身份证", "110101199105051111", 0);

		// One policy per list status, listed newest first; case ids 9001.. are fixed.
		Policy none = policy("P2026001", accident, covered);
		seedCase(policy("P2026002", accident, covered), 9001, 0, now - 2 * DAY, "", null, 0, "receipt");
		seedCase(policy("P2026003", accident, covered), 9002, 1, now - 3 * DAY, "120.50", null, 0,
				"requisition", "receipt", "identity");
		Case problem = seedCase(policy("P2026004", hospital, covered), 9003, 2, now - 5 * DAY, "88",
				"资料有问题", now - 4 * DAY, "requisition", "receipt");
		problem.casefail.put("receipt", "收据模糊，请重新拍摄");
		problem.unread = true;
		Case paid = seedCase(policy("P2026005", accident, covered), 9004, 3, now - 9 * DAY, "300", "已预结案",
				now - 6 * DAY, "requisition", "receipt", "identity");
		paid.lossNotice = seedNotice(9004, "300.00");
		Case withdrawn = seedCase(policy("P2026006", accident, covered), 9005, 3, now - 9 * DAY, "60",
				"已撤单", now - 7 * DAY, "requisition", "receipt", "identity");
		withdrawn.isDishonor = 0;
		withdrawn.dishonorIntroduce = "材料不全，已撤单";
		Case closed = seedCase(policy("P2026007", accident, covered), 9006, 4, now - 12 * DAY, "320.50",
				"已结案", now - 2 * DAY, "requisition", "receipt", "identity");
		Case problemLater = seedCase(policy("P2026008", accident, covered), 9007, 5, now - 6 * DAY, "150",
				"资料有问题", now - 5 * DAY, "requisition", "receipt", "identity");
		problemLater.casefail.put("identity", "身份证明不清晰，请补充");
		seedCase(policy("P2026009", accident, covered), 9008, 6, now - 4 * DAY, "200", "理赔审核中",
				now - 3 * DAY, "requisition", "receipt", "identity");
		Case returned = seedCase(policy("P2026010", hospital, covered), 9009, 7, now - 8 * DAY, "99",
				"材料退回", now - 7 * DAY, "requisition", "receipt");
		returned.casefail.put("other", "材料退回，请补充完整后重新提交");

		// Archives: the closed case 9006 and older closed cases, one per kind the archive screens show.
		Archive a = archive(closed.caseId, closed.policy, 1, 320.5, now - 11 * DAY, now - 2 * DAY, "");
		a.images.putAll(closed.images);
		a.lossNotice = seedNotice(9006, "320.50");
		a.unread = true;
		Archive refused = archive(9101, none, 2, 0, now - 40 * DAY, now - 35 * DAY, "");
		refused.images.put("receipt", List.of(seedPicture(0xcc8844)));
		refused.lossNotice = seedNotice(9101, "0.00");
		archive(9102, policies.get("P2026003"), 0, 0, now - 60 * DAY, now - 58 * DAY, "材料不全，已撤单");
		archive(9103, policies.get("P2026002"), 3, 0, now - 90 * DAY, now - 80 * DAY, "超过补充资料期限，已撤单");
		archive(9104, problem.policy, 1, 86, now - 120 * DAY, now - 110 * DAY, "").sourceflag = 1;

		int[] colours = { 0xe86f3a, 0x3a9be8, 0x6bbf59 };
		String[] titles = { "理赔三步走", "拍照上传小技巧", "新用户注册指南" };
		String[] texts = { "选择保单、拍摄单据、提交审核，三步完成理赔申请。", "请在光线充足处拍摄，保证单据文字清晰完整。",
				"使用手机号注册，填写被保险人证件号即可查看名下保单。" };
		for (int i = 0; i < 3; i++) {
			Banner b = new Banner();
			b.id = i + 1;
			b.title = titles[i];
			b.img = files.put("banner", "", ".png", Files.png(720, 300, colours[i]), "image/png", 0);
			b.html = "<h3>" + titles[i] + "</h3><p>" + texts[i] + "</p>";
			banners.add(b);
		}
	}

	private Archive archive(int caseId, Policy policy, int isDishonor, double amount, long uploaded, long closed,
			String reason) {
		Archive a = new Archive();
		a.caseId = caseId;
		a.policy = policy;
		a.isDishonor = isDishonor;
		a.paymentAmount = amount;
		a.uploadTime = uploaded;
		a.closingTime = closed;
		a.dishonorIntroduce = reason;
		a.optlog.add(new Log("已结案", closed));
		a.optlog.add(new Log("资料已提交，等待审核", uploaded));
		a.optlog.add(new Log("创建理赔申请", uploaded - 3600));
		archives.add(a);
		return a;
	}
}
