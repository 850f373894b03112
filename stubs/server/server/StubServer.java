/*
 * Stand-in for the app's backend (stubs/, not part of the app): HTTPS and WSS on one port, with the
 * localhost key of stubs/localhost.p12. The data is held in memory, seeded from
 * stubs/server/data.json and the files under stubs/server/upload/; every answer is computed from
 * that data and the request, and changes are kept while the server runs. Paths are resolved from
 * the working directory, which must be the project root.
 */
package server;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;
import fi.iki.elonen.NanoWSD;
import fi.iki.elonen.NanoWSD.WebSocketFrame;
import fi.iki.elonen.NanoWSD.WebSocketFrame.CloseCode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

	private static final String SHOP = "/shopmycellapp/";
	private static final String OWNER = "/mycellapp/owner/";
	private static final String LOGON = SHOP + "property/employee/logonController/";
	private static final String RESERV = SHOP + "property/reservationServ/reservationServController/";
	private static final String COST = OWNER + "cost/costController/";
	private static final String UPLOAD = "/mycell/upload";
	private static final String MESSAGER = "/mycellapp/messager";
	private static final String MIME = "application/json; charset=utf-8";
	private static final String ALL_ORDERS = "全部订单";

	private final Web web;
	private final File dir = new File("stubs");
	private final JSONObject house;
	private final List<JSONObject> rooms, employees, owners, costTypes, fees, complaints, reservTypes, staff, orders, versions, groups;
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	private final List<Map<String, String>> appStarts = new ArrayList<Map<String, String>>();
	/** token -> employeeId, one per login */
	private final Map<String, String> tokens = new HashMap<String, String>();
	/** JSESSIONID -> employeeId, one per login */
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** mobilePhone -> the last SMS code sent to it */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** files stored while running, by their path under /mycell/upload */
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** employeeId -> open chat sockets */
	private final Map<String, List<Socket>> sockets = new HashMap<String, List<Socket>>();
	private final Random random = new Random();
	private long nextId = 1000000;

	/** Starts the server on port (0 picks a free one); its threads do not keep the JVM alive. */
	public static StubServer start(int port) throws IOException {
		StubServer server = new StubServer(port);
		server.web.start(0, true);
		return server;
	}

	public int getPort() {
		return web.getListeningPort();
	}

	public void stop() {
		web.stop();
	}

	/** The last SMS code sent to the phone, as a test would read it from the phone. */
	public synchronized String sentCode(String mobilePhone) {
		return codes.get(mobilePhone);
	}

	private StubServer(int port) throws IOException {
		try {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(dir, "server/data.json").toPath()), StandardCharsets.UTF_8));
			house = data.getJSONObject("house");
			rooms = list(data, "rooms");
			employees = list(data, "employees");
			owners = list(data, "owners");
			costTypes = list(data, "costTypes");
			fees = list(data, "fees");
			complaints = list(data, "complaints");
			reservTypes = list(data, "reservTypes");
			staff = list(data, "staff");
			orders = list(data, "orders");
			versions = list(data, "versions");
			groups = list(data, "groups");
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(new File(dir, "localhost.p12"))) {
				keyStore.load(in, "changeit".toCharArray());
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, "changeit".toCharArray());
			web = new Web(port);
			web.makeSecure(NanoHTTPD.makeSSLSocketFactory(keyStore, keys), null);
		} catch (JSONException | GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private class Web extends NanoWSD {

		Web(int port) {
			super(port);
		}

		@Override
		protected Response serveHttp(IHTTPSession session) {
			return handle(session);
		}

		@Override
		protected WebSocket openWebSocket(IHTTPSession handshake) {
			return new Socket(handshake);
		}
	}

	/** The chat socket of /mycellapp/messager;jsessionid=<session>; pings are answered by NanoWSD. */
	private class Socket extends NanoWSD.WebSocket {
		private String user;

		Socket(IHTTPSession handshake) {
			super(handshake);
		}

		@Override
		protected void onOpen() {
			synchronized (StubServer.this) {
				if (getHandshakeRequest().getUri().startsWith(MESSAGER)) {
					user = sessions.get(session(getHandshakeRequest(), null));
				}
				if (user != null) {
					if (!sockets.containsKey(user)) {
						sockets.put(user, new ArrayList<Socket>());
					}
					sockets.get(user).add(this);
				}
			}
			if (user == null) {
				try {
					// ChatWebSocketService drops the chat login on this reason and does not reconnect
					close(CloseCode.PolicyViolation, "no logon", false);
				} catch (IOException e) {
				}
			}
		}

		@Override
		protected void onClose(CloseCode code, String reason, boolean initiatedByRemote) {
			synchronized (StubServer.this) {
				if (user != null) {
					sockets.get(user).remove(this);
				}
			}
		}

		@Override
		protected void onMessage(WebSocketFrame message) {
		}

		@Override
		protected void onPong(WebSocketFrame pong) {
		}

		@Override
		protected void onException(IOException exception) {
		}
	}

	private synchronized Response handle(IHTTPSession s) {
		try {
			if (s.getMethod() == Method.POST) {
				s.parseBody(new HashMap<String, String>());
			}
			Map<String, String> p = new HashMap<String, String>(s.getParms());
			String path = s.getUri();
			if (path.indexOf(';') >= 0) {
				path = path.substring(0, path.indexOf(';'));
			}
			if (path.startsWith(UPLOAD + "/")) {
				return file(path.substring(UPLOAD.length()));
			}
			return route(path, p, s);
		} catch (Exception e) {
			e.printStackTrace();
			return answer(Status.INTERNAL_ERROR, 500, "服务器异常：" + e, null);
		}
	}

	private Response route(String path, Map<String, String> p, IHTTPSession s) throws JSONException {
		switch (path) {
		case LOGON + "login.do":
			return login(p);
		case LOGON + "getCode.do":
			return getCode(p);
		case OWNER + "appSet/versionController/find.do":
			return version("https://" + s.getHeaders().get("host"));
		}
		if (path.startsWith(SHOP + "group/") || path.startsWith(SHOP + "message/")) {
			String me = sessions.get(session(s, p));
			if (me == null) {
				// CookieExpireUtil asks for a new login on 403
				JSONObject o = new JSONObject();
				o.put("status", 403);
				o.put("success", false);
				o.put("message", "会话已失效，请重新登录");
				return NanoHTTPD.newFixedLengthResponse(Status.FORBIDDEN, MIME, o.toString());
			}
			return chat(path.substring(SHOP.length()), me, p, "https://" + s.getHeaders().get("host") + UPLOAD);
		}
		String token = p.get("token");
		if (token == null || !tokens.containsKey(token)) {
			// AbHttpUtil broadcasts the session end on 401
			return answer(Status.UNAUTHORIZED, 401, "登录已过期，请重新登录", null);
		}
		switch (path) {
		case LOGON + "edit.do":
			return edit(p);
		case LOGON + "editPhone.do":
			return editPhone(p);
		case LOGON + "Employee.do":
			return saveEmployee(p);
		case LOGON + "returnEmployeeData.do":
			return employeeData(p);
		case SHOP + "property/employee/employeeController/getUserInfoById.do":
			return houseRooms(p);
		case SHOP + "owner/appStart/appStartController/add.do":
			appStarts.add(p);
			return ok("启动已记录", null);
		case SHOP + "property/houseManage/houseTypeController/details.do":
			return roomDetails(p);
		case SHOP + "property/complaint/complaintController/list.do":
			return complaintList(p);
		case SHOP + "shop/user/userController/care.do":
			return care(p);
		case RESERV + "list.do":
			return orderList(p);
		case RESERV + "details.do":
			return orderDetails(p);
		case RESERV + "change.do":
			return moveOrder(p, "未分派", "分派中");
		case RESERV + "dispatcher.do":
			return moveOrder(p, "分派中", "已分派");
		case RESERV + "delorder.do":
			return cancelOrder(p);
		case COST + "listfee.do":
			return feeList(p);
		case COST + "wuyeFee.do":
			return monthList(p);
		case COST + "listfeeDetail.do":
			return feeDetail(p);
		case OWNER + "cost/costTypeController/listType.do":
			return ourHouse(p.get("houseId")) ? ok("", array(costTypes)) : refuse("没有找到该小区");
		case OWNER + "code/codeController/findWithNum.do":
			return orderTypes(p);
		case OWNER + "reservationServ/reservationServUserController/listAllUsersWithNum.do":
			return orderStaff(p);
		case "/mycellapp/control/houseManage/houseTypeController/listFloor.do":
			return floors(p);
		}
		return answer(Status.NOT_FOUND, 404, "接口不存在：" + path, null);
	}

	// ------------------------------------------------------------ answers

	private Response answer(Status http, int status, String message, Object result) {
		JSONObject o = new JSONObject();
		try {
			o.put("status", status);
			o.put("message", message);
			o.putOpt("result", result);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return NanoHTTPD.newFixedLengthResponse(http, MIME, o.toString());
	}

	private Response ok(String message, Object result) {
		return answer(Status.OK, 0, message, result);
	}

	/** A refusal for callers that show the message when they read a status other than 0. */
	private Response refuse(String message) {
		return answer(Status.OK, 400, message, null);
	}

	/** A refusal for callers that show a message only in onFailure. */
	private Response fail(String message) {
		return answer(Status.BAD_REQUEST, 400, message, null);
	}

	private Response chatAnswer(boolean success, String message, String key, Object value) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("status", success ? 0 : 400);
		o.put("success", success);
		o.put("message", message);
		if (key != null) {
			o.put(key, value);
		}
		return NanoHTTPD.newFixedLengthResponse(Status.OK, MIME, o.toString());
	}

	private Response file(String path) throws IOException {
		byte[] bytes = uploads.get(path);
		File f = new File(dir, "server/upload" + path);
		if (bytes == null && f.isFile()) {
			bytes = Files.readAllBytes(f.toPath());
		}
		if (bytes == null) {
			return answer(Status.NOT_FOUND, 404, "文件不存在", null);
		}
		return NanoHTTPD.newFixedLengthResponse(Status.OK, NanoHTTPD.getMimeTypeForFile(path), new ByteArrayInputStream(bytes), bytes.length);
	}

	// ------------------------------------------------------------ employee

	private Response login(Map<String, String> p) throws JSONException {
		JSONObject e = find(employees, "username", p.get("username"));
		if (e == null || !e.optString("password").equals(p.get("password"))) {
			return refuse("用户名或密码错误");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		String session = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		tokens.put(token, e.optString("employeeId"));
		sessions.put(session, e.optString("employeeId"));
		JSONObject r = copy(e);
		r.remove("password");
		r.put("token", token);
		Response res = ok("登录成功", r);
		res.addHeader("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
		return res;
	}

	private Response getCode(Map<String, String> p) throws JSONException {
		if (find(employees, "mobilePhone", p.get("mobilePhone")) == null) {
			return refuse("该手机号未绑定员工账号");
		}
		JSONObject r = new JSONObject();
		r.put("code", String.format("%06d", random.nextInt(1000000)));
		codes.put(p.get("mobilePhone"), r.getString("code"));
		return ok("验证码已发送", r);
	}

	private Response edit(Map<String, String> p) throws JSONException {
		JSONObject e = find(employees, "employeeId", p.get("employeeId"));
		if (e == null) {
			return fail("员工不存在");
		}
		if (empty(p.get("password"))) {
			return fail("密码不能为空");
		}
		e.put("password", p.get("password"));
		e.put("temp1", 1);
		return ok("密码修改成功", null);
	}

	private Response editPhone(Map<String, String> p) throws JSONException {
		JSONObject e = find(employees, "employeeId", p.get("employeeId"));
		if (e == null) {
			return fail("员工不存在");
		}
		if (empty(p.get("mobilePhone"))) {
			return fail("手机号不能为空");
		}
		e.put("mobilePhone", p.get("mobilePhone"));
		return ok("手机号修改成功", null);
	}

	private Response saveEmployee(Map<String, String> p) throws JSONException {
		JSONObject e = find(employees, "employeeId", p.get("employeeId"));
		if (e == null) {
			return fail("员工不存在");
		}
		if (empty(p.get("mobilePhone"))) {
			return fail("手机号不能为空");
		}
		if (!empty(p.get("upload"))) {
			byte[] bytes = Base64.getMimeDecoder().decode(p.get("upload"));
			boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
			String path = "/head/" + e.optString("employeeId") + "_" + (nextId++) + (png ? ".png" : ".jpg");
			uploads.put(path, bytes);
			e.put("headUrl", path);
		}
		e.put("mobilePhone", p.get("mobilePhone"));
		return ok("保存成功", e.optString("headUrl"));
	}

	private Response employeeData(Map<String, String> p) throws JSONException {
		JSONObject e = find(employees, "employeeId", p.get("employeeId"));
		if (e == null) {
			return refuse("员工不存在");
		}
		JSONObject r = new JSONObject();
		for (String key : Arrays.asList("employeeId", "mobilePhone", "headUrl", "houseId")) {
			r.put(key, e.opt(key));
		}
		// SettingActivity reads the real name under "username"
		r.put("username", e.opt("realName"));
		r.put("houseName", house.optString("houseName"));
		return ok("", r);
	}

	// ------------------------------------------------------------ house, owners, complaints

	private boolean ourHouse(String houseId) {
		return house.optString("houseId").equals(houseId);
	}

	private Response houseRooms(Map<String, String> p) throws JSONException {
		if (!ourHouse(p.get("houseId"))) {
			return refuse("没有找到该小区");
		}
		JSONArray a = new JSONArray();
		for (JSONObject room : rooms) {
			JSONObject o = new JSONObject();
			o.put("hourseNum", room.optString("hourseNum"));
			o.put("certificationFlag", room.optInt("certificationFlag"));
			// months owed: the unpaid property fees of the room
			int owed = 0;
			for (JSONObject f : where(fees, "hourseNum", room.optString("hourseNum"))) {
				if (f.optString("costType").equals("1") && f.optString("activityFlag").equals("1")) {
					owed++;
				}
			}
			o.put("yue", owed);
			a.put(o);
		}
		return ok("", a);
	}

	private Response roomDetails(Map<String, String> p) throws JSONException {
		JSONObject room = find(rooms, "hourseNum", p.get("hourseNum"));
		if (!ourHouse(p.get("houseId")) || room == null) {
			return refuse("没有找到该房间");
		}
		JSONObject r = place(room);
		r.put("houseName", house.optString("houseName"));
		r.put("floorSpace", room.optString("floorSpace"));
		JSONArray yezhu = new JSONArray();
		for (JSONObject o : where(owners, "hourseNum", room.optString("hourseNum"))) {
			JSONObject y = new JSONObject();
			for (String key : Arrays.asList("userId", "realName", "mobilePhone", "headUrl")) {
				y.put(key, o.opt(key));
			}
			yezhu.put(y);
		}
		r.put("yezhuList", yezhu);
		JSONArray feeList = new JSONArray();
		for (JSONObject f : newest(where(fees, "hourseNum", room.optString("hourseNum")), "startTime")) {
			feeList.put(fee(f));
		}
		r.put("feeList", feeList);
		return ok("", r);
	}

	private Response complaintList(Map<String, String> p) throws JSONException {
		if (!ourHouse(p.get("houseId"))) {
			return refuse("没有找到该小区");
		}
		JSONArray a = new JSONArray();
		for (JSONObject c : page(newest(complaints, "createTime"), p)) {
			JSONObject owner = find(owners, "userId", c.optString("userId"));
			JSONObject r = place(find(rooms, "hourseNum", owner.optString("hourseNum")));
			r.put("complaintId", c.optString("complaintId"));
			r.put("content", c.optString("content"));
			r.put("createTime", c.optString("createTime"));
			// ComplaintDetailActivity parses the picture list from this text
			r.put("picPath", c.getJSONArray("picPath").toString());
			r.put("recordMsg", c.optString("recordMsg"));
			r.put("realName", owner.opt("realName"));
			r.put("headUrl", owner.optString("headUrl"));
			a.put(r);
		}
		return ok("", a);
	}

	private Response care(Map<String, String> p) throws JSONException {
		if (!ourHouse(p.get("houseId"))) {
			return fail("没有找到该小区");
		}
		int month = LocalDate.now().getMonthValue();
		JSONArray a = new JSONArray();
		for (JSONObject o : owners) {
			if (o.isNull("birthday") || LocalDate.parse(o.optString("birthday")).getMonthValue() != month) {
				continue;
			}
			JSONObject r = place(find(rooms, "hourseNum", o.optString("hourseNum")));
			for (String key : Arrays.asList("userId", "realName", "mobilePhone", "headUrl", "birthday")) {
				r.put(key, o.opt(key));
			}
			a.put(r);
		}
		return ok("", a);
	}

	// ------------------------------------------------------------ fees

	private Response feeList(Map<String, String> p) throws JSONException {
		// WYFeeNewActivity names the house houseTypeId, WYFeeActivity houseId
		if (!ourHouse(p.containsKey("houseTypeId") ? p.get("houseTypeId") : p.get("houseId"))) {
			return refuse("没有找到该小区");
		}
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject f : fees) {
			JSONObject room = find(rooms, "hourseNum", f.optString("hourseNum"));
			if (matches(room, "floor", p.get("floor")) && matches(f, "costType", p.get("costType"))
					&& matches(f, "activityFlag", p.get("activityFlag"))) {
				l.add(f);
			}
		}
		JSONArray a = new JSONArray();
		for (JSONObject f : page(newest(l, "startTime"), p)) {
			a.put(fee(f));
		}
		return ok("", a);
	}

	/** Monthly summaries of the property fees (type 1). */
	private Response monthList(Map<String, String> p) throws JSONException {
		if (!ourHouse(p.get("houseId"))) {
			return refuse("没有找到该小区");
		}
		Map<String, List<JSONObject>> months = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject f : newest(where(fees, "costType", "1"), "startTime")) {
			String month = f.optString("startTime").substring(0, 7);
			if (!months.containsKey(month)) {
				months.put(month, new ArrayList<JSONObject>());
			}
			months.get(month).add(f);
		}
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (Map.Entry<String, List<JSONObject>> m : months.entrySet()) {
			BigDecimal all = BigDecimal.ZERO, paid = BigDecimal.ZERO;
			int payNum = 0;
			for (JSONObject f : m.getValue()) {
				all = all.add(new BigDecimal(f.optString("shouldAmount")));
				if (!f.optString("activityFlag").equals("1")) {
					paid = paid.add(new BigDecimal(f.optString("actualAmount")));
					payNum++;
				}
			}
			JSONObject o = new JSONObject();
			o.put("costDetailId", m.getKey());
			o.put("costDetailTime", m.getKey());
			o.put("shouldAmount", all.toPlainString());
			o.put("payNum", payNum);
			o.put("unpayNum", m.getValue().size() - payNum);
			o.put("details", "应缴合计：￥" + all.toPlainString() + "|已缴合计：￥" + paid.toPlainString() + "|未缴合计：￥"
					+ all.subtract(paid).toPlainString());
			l.add(o);
		}
		return ok("", array(page(l, p)));
	}

	private Response feeDetail(Map<String, String> p) throws JSONException {
		JSONObject f = find(fees, "costId", p.get("costId"));
		if (!ourHouse(p.get("houseId")) || f == null) {
			return refuse("没有找到该缴费记录");
		}
		JSONObject room = find(rooms, "hourseNum", f.optString("hourseNum"));
		JSONObject r = fee(f);
		JSONObject owner = payer(room);
		r.put("column1", owner == null ? "" : owner.optString("mobilePhone"));
		r.put("column2", address(room));
		return ok("", r);
	}

	private Response floors(Map<String, String> p) throws JSONException {
		if (!ourHouse(p.get("houseId"))) {
			return refuse("没有找到该小区");
		}
		JSONArray a = new JSONArray();
		List<String> seen = new ArrayList<String>();
		for (JSONObject room : rooms) {
			if (!seen.contains(room.optString("floor"))) {
				seen.add(room.optString("floor"));
				JSONObject o = new JSONObject();
				o.put("floor", room.optString("floor"));
				o.put("houseTypeId", house.optString("houseId"));
				a.put(o);
			}
		}
		return ok("", a);
	}

	private JSONObject fee(JSONObject f) throws JSONException {
		JSONObject room = find(rooms, "hourseNum", f.optString("hourseNum"));
		JSONObject r = place(room);
		for (String key : Arrays.asList("costId", "costType", "activityFlag", "shouldAmount", "actualAmount", "startTime", "endTime", "costTime")) {
			r.put(key, f.opt(key));
		}
		r.put("costAmount", f.optString("shouldAmount"));
		r.put("costTypeName", find(costTypes, "id", f.optString("costType")).optString("costTypeName"));
		JSONObject owner = payer(room);
		r.put("costUserName", owner == null ? "" : owner.optString("realName"));
		return r;
	}

	/** The first owner of the room who has a name. */
	private JSONObject payer(JSONObject room) {
		for (JSONObject o : where(owners, "hourseNum", room.optString("hourseNum"))) {
			if (!o.isNull("realName")) {
				return o;
			}
		}
		return null;
	}

	// ------------------------------------------------------------ orders

	private Response orderTypes(Map<String, String> p) throws JSONException {
		if (!ourHouse(p.get("houseId"))) {
			return refuse("没有找到该小区");
		}
		JSONArray a = new JSONArray();
		for (JSONObject t : reservTypes) {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject s : where(staff, "reservTypeId", t.optString("reservTypeId"))) {
				l.addAll(where(orders, "reservationServUserId", s.optString("reservationServUserId")));
			}
			a.put(counted(copy(t), l));
		}
		JSONObject r = new JSONObject();
		r.put("resultReserv", a);
		return ok("", r);
	}

	private Response orderStaff(Map<String, String> p) throws JSONException {
		if (!ourHouse(p.get("houseId"))) {
			return refuse("没有找到该小区");
		}
		JSONArray a = new JSONArray();
		for (JSONObject s : where(staff, "reservTypeId", p.get("reServTypeId"))) {
			a.put(counted(copy(s), where(orders, "reservationServUserId", s.optString("reservationServUserId"))));
		}
		JSONObject r = new JSONObject();
		r.put("resultReservUser", a);
		return ok("", r);
	}

	private JSONObject counted(JSONObject o, List<JSONObject> l) throws JSONException {
		o.put("num", where(l, "reservStatus", "未分派").size());
		o.put("innum", where(l, "reservStatus", "分派中").size());
		o.put("yinum", where(l, "reservStatus", "已分派").size());
		o.put("finishnum", where(l, "reservStatus", "已完成").size() + where(l, "reservStatus", "已评价").size());
		o.put("all", l.size());
		return o;
	}

	private Response orderList(Map<String, String> p) throws JSONException {
		if (!ourHouse(p.get("houseId"))) {
			return refuse("没有找到该小区");
		}
		String status = ALL_ORDERS.equals(p.get("reservStatus")) ? null : p.get("reservStatus");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : orders) {
			JSONObject s = find(staff, "reservationServUserId", o.optString("reservationServUserId"));
			JSONObject t = find(reservTypes, "reservTypeId", s.optString("reservTypeId"));
			if (matches(s, "name", p.get("reservUserName")) && matches(t, "reservType", p.get("reservType"))
					&& matches(o, "reservStatus", status)) {
				l.add(o);
			}
		}
		JSONArray a = new JSONArray();
		for (JSONObject o : page(newest(l, "reservTime"), p)) {
			a.put(order(o));
		}
		return ok("", a);
	}

	private Response orderDetails(Map<String, String> p) throws JSONException {
		JSONObject o = find(orders, "reservId", p.get("reservId"));
		if (o == null) {
			return refuse("没有找到该订单");
		}
		JSONObject r = order(o);
		JSONObject s = find(staff, "reservationServUserId", o.optString("reservationServUserId"));
		JSONObject owner = find(owners, "userId", o.optString("userId"));
		r.put("reservPhone", s.optString("phone"));
		r.put("realName", owner.opt("realName"));
		r.put("mobilePhone", owner.optString("mobilePhone"));
		for (String key : Arrays.asList("reservCost", "reservMsg", "commentContent", "column1", "cancelReason")) {
			r.put(key, o.opt(key));
		}
		return ok("", r);
	}

	private JSONObject order(JSONObject o) throws JSONException {
		JSONObject s = find(staff, "reservationServUserId", o.optString("reservationServUserId"));
		JSONObject owner = find(owners, "userId", o.optString("userId"));
		JSONObject r = new JSONObject();
		for (String key : Arrays.asList("reservId", "reservStatus", "reservTime", "startTime", "endTime")) {
			r.put(key, o.optString(key));
		}
		r.put("validateUser", owner.isNull("realName") ? owner.optString("mobilePhone") : owner.optString("realName"));
		r.put("address", address(find(rooms, "hourseNum", owner.optString("hourseNum"))));
		r.put("reservType", find(reservTypes, "reservTypeId", s.optString("reservTypeId")).optString("reservType"));
		r.put("reservUserName", s.optString("name"));
		return r;
	}

	private Response moveOrder(Map<String, String> p, String from, String to) throws JSONException {
		JSONObject o = find(orders, "reservId", p.get("reservId"));
		if (o == null) {
			return fail("没有找到该订单");
		}
		if (!from.equals(o.optString("reservStatus"))) {
			return fail("订单当前为" + o.optString("reservStatus") + "，不能切换为" + to);
		}
		o.put("reservStatus", to);
		return ok("订单已切换为" + to, null);
	}

	private Response cancelOrder(Map<String, String> p) throws JSONException {
		JSONObject o = find(orders, "reservId", p.get("reservId"));
		if (o == null) {
			return fail("没有找到该订单");
		}
		String status = o.optString("reservStatus");
		if (!status.equals("未分派") && !status.equals("分派中") && !status.equals("已分派")) {
			return fail("订单当前为" + status + "，不能取消");
		}
		o.put("reservStatus", "已取消");
		o.put("column1", p.get("column1"));
		o.put("cancelReason", p.get("message"));
		return ok("订单已取消", null);
	}

	/** The newest version; its download address is made absolute on this server, for 立即更新's ACTION_VIEW. */
	private Response version(String self) throws JSONException {
		JSONObject newest = versions.get(0);
		for (JSONObject v : versions) {
			if (v.optInt("versionCode") > newest.optInt("versionCode")) {
				newest = v;
			}
		}
		JSONObject r = copy(newest);
		r.put("url", self + newest.optString("url"));
		return ok("", r);
	}

	// ------------------------------------------------------------ chat

	private Response chat(String name, String me, Map<String, String> p, String files) throws JSONException {
		if (name.equals("message/send.do")) {
			return send(me, p);
		}
		JSONObject g = find(groups, "id", p.get("groupId"));
		if (g == null || !members(g).contains(me)) {
			return chatAnswer(false, "群不存在或你不在该群中", null, null);
		}
		boolean owner = me.equals(g.optString("creator"));
		switch (name) {
		case "group/get.do":
			JSONObject r = new JSONObject();
			r.put("id", g.optString("id"));
			r.put("name", g.optString("name"));
			r.put("description", g.optString("description"));
			// GroupInfoActivity shows icon and member faces by full address
			r.put("icon", files + g.optString("icon"));
			r.put("creator", find(employees, "employeeId", g.optString("creator")).optString("realName"));
			r.put("total", members(g).size());
			r.put("members", contacts(g, files));
			r.put("owner", owner);
			return chatAnswer(true, "", "group", r);
		case "group/members.do":
			return chatAnswer(true, "", "members", contacts(g, files));
		case "group/dismiss.do":
			if (!owner) {
				return chatAnswer(false, "只有群主才能解散该群", null, null);
			}
			groups.remove(g);
			return chatAnswer(true, "该群已解散", null, null);
		case "group/exit.do":
			if (owner) {
				return chatAnswer(false, "群主不能退出该群，请解散该群", null, null);
			}
			g.getJSONArray("members").remove(members(g).indexOf(me));
			return chatAnswer(true, "已退出该群", null, null);
		}
		return chatAnswer(false, "接口不存在：" + name, null, null);
	}

	private List<String> members(JSONObject g) {
		List<String> l = new ArrayList<String>();
		JSONArray a = g.optJSONArray("members");
		for (int i = 0; i < a.length(); i++) {
			l.add(a.optString(i));
		}
		return l;
	}

	private JSONArray contacts(JSONObject g, String files) throws JSONException {
		JSONArray a = new JSONArray();
		for (String id : members(g)) {
			JSONObject e = find(employees, "employeeId", id);
			JSONObject c = new JSONObject();
			c.put("userId", id);
			c.put("userName", e.optString("username"));
			c.put("realName", e.optString("realName"));
			c.put("headUrl", files + e.optString("headUrl"));
			c.put("owner", id.equals(g.optString("creator")));
			a.put(c);
		}
		return a;
	}

	/** Stores the message and pushes it to the open sockets of the receiver, or of every group member (the sender too, whose ChatWebSocketService drops its own group messages). */
	private Response send(String me, Map<String, String> p) throws JSONException {
		String receiver = p.get("receiver");
		String group = "";
		List<String> to = new ArrayList<String>();
		if (!empty(receiver)) {
			if (find(employees, "employeeId", receiver) == null) {
				return chatAnswer(false, "接收人不存在", null, null);
			}
			to.add(receiver);
		} else {
			JSONObject g = find(groups, "id", p.get("group"));
			if (g == null || !members(g).contains(me)) {
				return chatAnswer(false, "群不存在或你不在该群中", null, null);
			}
			group = g.optString("id");
			receiver = group;
			to.addAll(members(g));
		}
		JSONObject sender = find(employees, "employeeId", me);
		JSONObject m = new JSONObject();
		m.put("id", nextId++);
		m.put("type", p.get("type"));
		m.put("content", p.get("content"));
		m.put("sender", me);
		m.put("receiver", receiver);
		m.put("group", group);
		m.put("timestamp", p.containsKey("timestamp") ? Long.parseLong(p.get("timestamp")) : System.currentTimeMillis());
		m.put("nameOfSender", sender.optString("realName"));
		m.put("faceOfSender", sender.optString("headUrl"));
		m.put("status", 4);
		messages.add(m);
		for (String id : to) {
			JSONObject copy = copy(m);
			copy.put("ownerUid", id);
			if (sockets.containsKey(id)) {
				for (Socket w : new ArrayList<Socket>(sockets.get(id))) {
					try {
						w.send(copy.toString());
					} catch (IOException e) {
						sockets.get(id).remove(w);
					}
				}
			}
		}
		return chatAnswer(true, "发送成功", "result", m);
	}

	/** The chat session: from the socket address (;jsessionid=), the cookie or the "jsessionid" parameter. */
	private static String session(IHTTPSession s, Map<String, String> p) {
		String uri = s.getUri();
		if (uri.indexOf(";jsessionid=") >= 0) {
			return uri.substring(uri.indexOf(";jsessionid=") + ";jsessionid=".length());
		}
		if (s.getCookies().read("JSESSIONID") != null) {
			return s.getCookies().read("JSESSIONID");
		}
		return p == null ? null : p.get("jsessionid");
	}

	// ------------------------------------------------------------ data helpers

	private static List<JSONObject> list(JSONObject data, String key) throws JSONException {
		JSONArray a = data.getJSONArray(key);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i));
		}
		return l;
	}

	private static JSONArray array(List<JSONObject> l) {
		JSONArray a = new JSONArray();
		for (JSONObject o : l) {
			a.put(o);
		}
		return a;
	}

	private static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	private static JSONObject find(List<JSONObject> l, String key, String value) {
		for (JSONObject o : l) {
			if (!o.isNull(key) && o.optString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static List<JSONObject> where(List<JSONObject> l, String key, String value) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject o : l) {
			if (!o.isNull(key) && o.optString(key).equals(value)) {
				r.add(o);
			}
		}
		return r;
	}

	/** An empty filter value lets every item through. */
	private static boolean matches(JSONObject o, String key, String value) {
		return empty(value) || o.optString(key).equals(value);
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static List<JSONObject> newest(List<JSONObject> l, String key) {
		List<JSONObject> r = new ArrayList<JSONObject>(l);
		r.sort((a, b) -> b.optString(key).compareTo(a.optString(key)));
		return r;
	}

	/** One page of the list when the request names page and maxResult, else the whole list. */
	private static List<JSONObject> page(List<JSONObject> l, Map<String, String> p) {
		int page, max;
		try {
			page = Integer.parseInt(p.get("page"));
			max = Integer.parseInt(p.get("maxResult"));
		} catch (NumberFormatException e) {
			return l;
		}
		int from = Math.min(Math.max(page - 1, 0) * max, l.size());
		return l.subList(from, Math.min(from + Math.max(max, 0), l.size()));
	}

	private JSONObject place(JSONObject room) throws JSONException {
		JSONObject r = new JSONObject();
		r.put("phase", house.optString("phase"));
		for (String key : Arrays.asList("hourseNum", "floor", "unit", "floorNum", "roomNum")) {
			r.put(key, room.optString(key));
		}
		return r;
	}

	private String address(JSONObject room) {
		return house.optString("phase") + "期" + room.optString("floor") + "栋" + room.optString("unit") + "单元"
				+ room.optString("floorNum") + "层" + room.optString("roomNum") + "室";
	}
}
