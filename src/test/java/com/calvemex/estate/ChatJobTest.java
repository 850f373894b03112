/*
 * Drives the chat module end to end against a StubServer that setUp starts fresh for each test.
 * The app's user is logged in through chatLogin, and most tests then start ChatWebSocketService
 * and wait for its first onOpen log line. A second account (1002) acts only through raw HTTPS form
 * posts to the server and, where needed, its own WebSocket. Results are read back from the app's
 * database through DbService, from Robolectric's records of broadcasts, notification 1, toasts and
 * dialogs, and from the "websocket" and "websocketuri" log tags that opens and closes count.
 * tearDown destroys the service and waits until every open has been matched by a close.
 */
package com.calvemex.estate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.calvemex.estate.activity.MainActivity;
import com.calvemex.estate.activity.WelcomActivity;
import com.calvemex.estate.app.DConfig;
import com.chat.ourtownchat.ChatActivity;
import com.chat.ourtownchat.ChatWebSocketService;
import com.chat.ourtownchat.GroupInfoActivity;
import com.chat.ourtownchat.MyContactActivity;
import com.chat.ourtownchat.SocketMessage;
import com.chat.ourtownchat.db.DbService;
import com.chat.ourtownchat.http.HttpUtil;
import com.chat.ourtownchat.module.ChatMessage;
import com.chat.ourtownchat.util.AccountUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

/** The chat service, the chat screen and group info. The app's user is zhangsan (1001); lisi (1002) talks to him directly through the server. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

	/**
	 * Set by startService and used by tearDown. A test that destroys the service itself sets it to
	 * null so tearDown does not destroy it again.
	 */
	private ServiceController<ChatWebSocketService> service;
	/**
	 * Set by socket() and closed with a blocking call in tearDown so the peer connection does not
	 * stay open.
	 */
	private WebSocketClient lisiSocket;

	@Before
	public void setUp() throws Exception {
		// A new server for each test means changes such as dismissed groups or removed members
		// start from seeded data every time.
		AppRun.startServer();
	}

	@After
	public void tearDown() throws Exception {
		if (service != null) {
			// 停掉服务，连接正常关闭，不再重连到下一个测试
			service.destroy();
			// Idles the main looper until as many onclose lines as onOpen lines are logged, and
			// fails with waitFor's timeout otherwise.
			AppRun.waitFor(() -> closes() == opens());
		}
		if (lisiSocket != null) {
			// closeBlocking waits for the close handshake to finish.
			lisiSocket.closeBlocking();
		}
	}

	@Test
	public void serviceStoresBroadcastsAndNotifiesIncomingMessage() throws Exception {
		chatLogin("zhangsan");
		startService();
		// The first logged URI must be wss to the configured address, with the session saved by
		// chatLogin in the jsessionid path parameter.
		assertEquals("wss://" + DConfig.IP + "/mycellapp/messager;jsessionid=" + AccountUtil.getSession(AppRun.context()),
				ShadowLog.getLogsForTag("websocketuri").get(0).msg);
		String lisi = login("lisi");
		// The nanoTime suffix makes each message text unique, so stored() finds this message and
		// not one left by an earlier send.
		String text = "你好" + System.nanoTime();
		send(lisi, "receiver", "1001", text);
		AppRun.waitFor(() -> stored("1002", text) != null);

		// reduce((a, b) -> b) keeps the last matching broadcast. get() throws if no new-message
		// broadcast was sent at all.
		Intent news = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> ChatActivity.NewMessageBroadcastAction.equals(i.getAction())).reduce((a, b) -> b).get();
		assertEquals("1002", news.getStringExtra("sender"));
		// A one-to-one message must not carry a group extra.
		assertNull(news.getStringExtra("group"));
		Notification n = notification();
		assertEquals(text, n.tickerText.toString());
		// The saved Intent is what a tap on the notification would start: the chat with sender
		// 1002, titled with that user's display name.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1002", open.getStringExtra("receiver"));
		assertEquals("李四", open.getStringExtra("name"));

		// 断开后收不到，重连后又能收到
		control(ChatWebSocketService.CloseConnectWebsocket);
		// Closing is confirmed through the log prefix the service writes in its close callback.
		AppRun.waitFor(() -> ShadowLog.getLogsForTag("websocket").stream().anyMatch(l -> l.msg.startsWith("onclose1")));
		String missed = "断开时" + System.nanoTime();
		send(lisi, "receiver", "1001", missed);
		control(ChatWebSocketService.ReconnectWebsocket);
		// A second onOpen line shows the reconnect finished before the next message is sent.
		AppRun.waitFor(() -> opens() == 2);
		String again = "重连后" + System.nanoTime();
		send(lisi, "receiver", "1001", again);
		AppRun.waitFor(() -> stored("1002", again) != null);
		// The message sent while disconnected is expected never to be stored, even after a later
		// message has arrived.
		assertNull(stored("1002", missed));
	}

	@Test
	public void lostServerIsAskedAgainAfterAPause() throws Exception {
		chatLogin("zhangsan");
		startService();
		// Stopping the server drops the service's connection without any close request from the
		// app.
		AppRun.server.stop();
		AppRun.waitFor(() -> closes() == 1);
		assertEquals(1, ShadowLog.getLogsForTag("websocketuri").size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// One URI line right after the close and two after 5 seconds of looper time show the
		// service tries again only after a pause, and within 5 seconds.
		assertEquals(2, ShadowLog.getLogsForTag("websocketuri").size());
		service.destroy();
		// Clearing the field makes tearDown skip its destroy and its wait for matching closes.
		service = null;
	}

	@Test
	public void chatScreenShowsSendsAndReceives() throws Exception {
		chatLogin("zhangsan");
		startService();
		String lisi = login("lisi");
		List<String> got = new CopyOnWriteArrayList<String>();
		// The peer's socket records what the server pushes to it, which is how the app's outgoing
		// message is checked.
		socket(lisi, got);
		String first = "在吗" + System.nanoTime();
		send(lisi, "receiver", "1001", first);
		AppRun.waitFor(() -> stored("1002", first) != null);

		// Building ChatActivity from the notification's saved Intent is the same as the user
		// tapping the notification.
		ChatActivity chat = AppRun.start(ChatActivity.class, shadowOf(notification().contentIntent).getSavedIntent());
		AppRun.waitFor(() -> AppRun.screen(chat).contains(first));
		assertTrue(AppRun.screen(chat).startsWith("ChatActivity | 李四"));

		String reply = "在的" + System.nanoTime();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(reply);
		chat.findViewById(R.id.btn_send).performClick();
		AppRun.waitFor(() -> got.stream().anyMatch(m -> m.contains(reply)));
		// The pushed JSON must name 1001 as sender and 1002 as receiver, so the app addressed the
		// message to the open chat.
		JSONObject pushed = new JSONObject(got.stream().filter(m -> m.contains(reply)).findFirst().get());
		assertEquals("1001", pushed.getString("sender"));
		assertEquals("1002", pushed.getString("receiver"));
		// Status changes to SUCCESS only after the send completes. Clearing the input box is
		// checked afterwards.
		AppRun.waitFor(() -> stored("1002", reply).getStatus() == ChatMessage.ChatMessage_Status_SUCCESS);
		assertTrue(AppRun.screen(chat).contains(reply));
		assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());

		String next = "收到" + System.nanoTime();
		send(lisi, "receiver", "1001", next);
		AppRun.waitFor(() -> AppRun.screen(chat).contains(next));
		// 打开的聊天不再通知
		assertEquals(first, notification().tickerText.toString());
	}

	@Test
	public void groupChatDropsOwnEchoAndOpenChatIsNotNotified() throws Exception {
		chatLogin("zhangsan");
		startService();
		String lisi = login("lisi");
		List<String> got = new CopyOnWriteArrayList<String>();
		socket(lisi, got);
		// receiver and group are both G01 with the group type. The empty name means the title
		// falls back to the group label checked below.
		Intent group = new Intent().putExtra("receiver", "G01").putExtra("name", "").putExtra("type", ChatMessage.ChatType_Group).putExtra("group", "G01");
		// The controller is kept so the test can later pause the activity and take the chat out of
		// the foreground.
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, group).setup();
		ChatActivity chat = controller.get();
		assertTrue(AppRun.screen(chat).startsWith("ChatActivity | 群聊"));

		// 自己在群里发的消息，服务器也推回给自己：不再保存一次，也不通知
		String own = "群里我说" + System.nanoTime();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(own);
		chat.findViewById(R.id.btn_send).performClick();
		AppRun.waitFor(() -> got.stream().anyMatch(m -> m.contains(own)));
		// 打开的群聊收到别人的消息：显示，不通知
		String other = "群里李四说" + System.nanoTime();
		send(lisi, "group", "G01", other);
		AppRun.waitFor(() -> AppRun.screen(chat).contains(other));
		// The server echoes the user's own group message back, and it must still be stored only
		// once.
		assertEquals(1, DbService.getInstance(chat).queryGroupMessage("G01").stream().filter(m -> own.equals(m.getContent())).count());
		// split with limit -1 keeps trailing empty parts, so pieces minus one is the number of
		// occurrences: "x A y A" split on "A" gives 3 pieces, which means 2 occurrences.
		assertEquals(1, AppRun.screen(chat).split(own, -1).length - 1);
		assertNull(notification());

		// 离开聊天后，群消息又有通知，点开的是这个群聊
		controller.pause();
		String later = "群里又说" + System.nanoTime();
		send(lisi, "group", "G01", later);
		AppRun.waitFor(() -> notification() != null);
		assertEquals(later, notification().tickerText.toString());
		Intent open = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals("G01", open.getStringExtra("receiver"));
		assertEquals("G01", open.getStringExtra("group"));
		// The notification's Intent reopens this group chat: receiver and group are G01, and the
		// type is ChatType_Group.
		assertEquals(ChatMessage.ChatType_Group, open.getIntExtra("type", 0));
	}

	@Test
	public void noticesAreKeptApartFromChats() throws Exception {
		chatLogin("zhangsan");
		startService();
		String lisi = login("lisi");
		// 同一人重复的好友申请只留最后一条，不进聊天记录，不发新消息广播，通知打开主界面
		String apply = "李四申请加你为好友" + System.nanoTime();
		// Contents are URL-encoded because the form body carries non-ASCII text. The suffixes 1
		// and 2 show which of two applications from the same sender was kept.
		request("message/send.do", lisi, "type=relation_apply&receiver=1001&content=" + URLEncoder.encode(apply + "1", "UTF-8"));
		request("message/send.do", lisi, "type=relation_apply&receiver=1001&content=" + URLEncoder.encode(apply + "2", "UTF-8"));
		AppRun.waitFor(() -> notices().stream().anyMatch(m -> (apply + "2").equals(m.getContent())));
		// Two applications from the same sender leave a single notice, and it holds the later
		// content.
		assertEquals(1, notices().size());
		assertNull(stored("1002", apply + "2"));
		assertEquals(0, broadcasts(ChatActivity.NewMessageBroadcastAction));
		assertEquals(apply + "2", notification().tickerText.toString());
		// Tapping a notice notification opens MainActivity instead of a chat.
		assertEquals(MainActivity.class.getName(), shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());

		// 好友接受：通知联系人刷新，也不算聊天消息
		String accept = "李四接受了你的好友申请" + System.nanoTime();
		request("message/send.do", lisi, "type=relation_accept&receiver=1001&content=" + URLEncoder.encode(accept, "UTF-8"));
		// A friend acceptance sends its own broadcast exactly once and no new-message broadcast.
		AppRun.waitFor(() -> broadcasts("com.chat.ourtownchat.RelationAcceptNewMessageBroadcastAction") == 1);
		assertEquals(accept, notification().tickerText.toString());
		assertEquals(0, broadcasts(ChatActivity.NewMessageBroadcastAction));
		// The notice count stays at 1 after the acceptance.
		assertEquals(1, notices().size());
	}

	@Test
	public void groupMenuCancelAndRefusal() throws Exception {
		chatLogin("zhangsan");
		GroupInfoActivity info = AppRun.start(GroupInfoActivity.class, new Intent().putExtra("groupId", "G02"));
		AppRun.waitFor(() -> AppRun.screen(info).contains("维修协调群"));
		// 取消：什么都不做
		info.findViewById(R.id.menuButton).performClick();
		// The latest dialog is the ActionSheet the menu button just opened, and its cancel row
		// reports -1.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(info.isFinishing());
		String lisi = login("lisi");
		// The server still lists 2 members, so the cancel made no request that changed the group.
		assertEquals(2, request("group/members.do", lisi, "groupId=G02").getJSONArray("members").length());

		// 群主已解散该群，再退出时显示服务器的回答，界面不关
		request("group/dismiss.do", lisi, "groupId=G02");
		info.findViewById(R.id.menuButton).performClick();
		// The title row is the ActionSheet's action, here the exit action.
		ShadowDialog.getLatestDialog().findViewById(R.id.title).performClick();
		// The refusal text comes from the server's answer and is shown as a toast, while the
		// screen stays open.
		AppRun.waitFor(() -> "群不存在或你不在该群中".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(info.isFinishing());
	}

	@Test
	public void ownerSeesGroupMembersAndDismissesIt() throws Exception {
		chatLogin("zhangsan");
		GroupInfoActivity info = AppRun.start(GroupInfoActivity.class, new Intent().putExtra("groupId", "G01"));
		AppRun.waitFor(() -> AppRun.screen(info).contains("物业客服群"));
		// The exact screen string pins the order and content of the visible texts: the header, the
		// group name and description, the owner's name and the member count.
		assertEquals("GroupInfoActivity | 群资料 | 更多 | 物业客服群 | 客服日常沟通 | 群主： | 张三 | 群成员 | 2", AppRun.screen(info));

		// This row opens the member list through an activity start, which follow() then builds.
		info.findViewById(R.id.relativeLayout3).performClick();
		Activity members = AppRun.follow(info);
		assertTrue(members instanceof MyContactActivity);
		AppRun.waitFor(() -> AppRun.screen(members).contains("李四"));
		assertEquals("MyContactActivity | 群成员 | 张三 | 李四", AppRun.screen(members));

		info.findViewById(R.id.menuButton).performClick();
		TextView action = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title);
		// The owner sees the dismiss action, not the exit action.
		assertEquals("解散群组", action.getText().toString());
		action.performClick();
		AppRun.waitFor(info::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		// The result Intent tells the caller which group action happened through the groupacticon
		// extra.
		assertEquals(GroupInfoActivity.GroupDismiss, shadowOf(info).getResultIntent().getIntExtra("groupacticon", 0));
		// After dismissal the server refuses a lookup of G01 for the app's own session.
		assertEquals("群不存在或你不在该群中", request("group/get.do", AccountUtil.getSession(AppRun.context()), "groupId=G01").getString("message"));
	}

	@Test
	public void memberExitsGroup() throws Exception {
		chatLogin("zhangsan");
		GroupInfoActivity info = AppRun.start(GroupInfoActivity.class, new Intent().putExtra("groupId", "G02"));
		AppRun.waitFor(() -> AppRun.screen(info).contains("维修协调群"));
		info.findViewById(R.id.menuButton).performClick();
		TextView action = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title);
		// A member who does not own the group sees the exit action.
		assertEquals("退出群组", action.getText().toString());
		action.performClick();
		AppRun.waitFor(info::isFinishing);
		assertEquals(GroupInfoActivity.GroupExit, shadowOf(info).getResultIntent().getIntExtra("groupacticon", 0));
		JSONArray left = request("group/members.do", login("lisi"), "groupId=G02").getJSONArray("members");
		assertEquals(1, left.length());
		// Only 1002 is left, so the app's user was removed from G02.
		assertEquals("1002", left.getJSONObject(0).getString("userId"));
	}

	// ------------------------------------------------------------ helpers

	/** The app started at its launcher (which gives the chat client its cookie store), then the chat module's own login, as LoginActivity.sendLoginRequest2 does it. */
	private void chatLogin(String name) {
		// Building WelcomActivity first runs the launcher's setup, which the chat HTTP client
		// needs before it can log in.
		AppRun.start(WelcomActivity.class, new Intent());
		// A one-element array lets the anonymous handler set a flag that the waitFor lambda can
		// read, because captured locals must be effectively final.
		final boolean[] done = { false };
		HttpUtil.login(AppRun.context(), name, "123456", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				JSONObject r = response.optJSONObject("result");
				// Missing fields in result are saved as empty strings. The session id is taken
				// from HttpUtil, not from the response body.
				AccountUtil.saveLoginUser(AppRun.context(), r.optString("realName", ""), r.optString("headUrl", ""), r.optString("token", ""),
						HttpUtil.getJSESSIONID(), r.optString("username", ""), r.optString("employeeId", ""));
				done[0] = true;
			}
		});
		// If onSuccess is never called, for example because the login fails, waitFor throws "timed
		// out" after about 15 seconds.
		AppRun.waitFor(() -> done[0]);
	}

	private void startService() {
		// Creates the service and delivers one start command with flags 0 and start id 1, as the
		// system would.
		service = Robolectric.buildService(ChatWebSocketService.class).create().startCommand(0, 1);
		AppRun.waitFor(() -> opens() == 1);
	}

	private static long opens() {
		// Only the exact "onOpen" line counts as a connection. Repeated opens over a test increase
		// the count.
		return ShadowLog.getLogsForTag("websocket").stream().filter(l -> l.msg.equals("onOpen")).count();
	}

	private static long closes() {
		// Any line starting with "onclose" counts, whatever follows the prefix.
		return ShadowLog.getLogsForTag("websocket").stream().filter(l -> l.msg.startsWith("onclose")).count();
	}

	private static void control(int connect) {
		// The service reads the "connect" extra, one of its own constants, to decide whether to
		// close or reconnect.
		AppRun.context().sendBroadcast(new Intent(ChatWebSocketService.ReconnectWebSocketBroadcastAction).putExtra("connect", connect));
	}

	private static long broadcasts(String action) {
		// Counts every broadcast with this action sent since the test began, as recorded by the
		// shadow application.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
	}

	/** zhangsan's stored notices from lisi. */
	private static List<SocketMessage> notices() {
		List<SocketMessage> l = DbService.getInstance(AppRun.context()).queryNoticeSocketMessage("1001");
		// removeIf changes the list that DbService returned, so it depends on that list being
		// modifiable.
		l.removeIf(m -> !"1002".equals(m.getSender()));
		return l;
	}

	private static Notification notification() {
		NotificationManager nm = (NotificationManager) AppRun.context().getSystemService(Context.NOTIFICATION_SERVICE);
		// The app's notifications are read back with id 1. Robolectric returns null when none has
		// been posted.
		return shadowOf(nm).getNotification(1);
	}

	/** The stored one-to-one message of this content between zhangsan and the peer. */
	private static SocketMessage stored(String peer, String content) {
		// Linear scan over the one-to-one history between 1001 and the peer. It returns the first
		// message whose content matches, or null.
		for (SocketMessage m : DbService.getInstance(AppRun.context()).querySocketMessage("1001", peer)) {
			if (content.equals(m.getContent())) {
				return m;
			}
		}
		return null;
	}

	/** Another user's login straight at the server; returns the session. */
	private static String login(String name) throws Exception {
		HttpURLConnection c = post("property/employee/logonController/login.do", "username=" + name + "&password=123456");
		// Reading the response forces the request to be sent, and the Set-Cookie header is only
		// available afterwards.
		c.getInputStream().close();
		String cookie = c.getHeaderField("Set-Cookie");
		// Takes the text between "JSESSIONID=" and the first ';': "JSESSIONID=abc; Path=/" gives
		// "abc". This relies on the header starting with that name and containing a ';'.
		return cookie.substring("JSESSIONID=".length(), cookie.indexOf(';'));
	}

	/** message/send as the user of that session, to a receiver or a group. */
	private static JSONObject send(String session, String to, String id, String content) throws Exception {
		// to is the form field name, so a group send becomes type=message&group=G01&content=....
		return request("message/send.do", session, "type=message&" + to + "=" + id + "&content=" + URLEncoder.encode(content, "UTF-8"));
	}

	private static JSONObject request(String path, String session, String form) throws Exception {
		// The session is passed as a jsessionid form field rather than as a cookie.
		HttpURLConnection c = post(path, form + "&jsessionid=" + session);
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static HttpURLConnection post(String path, String form) throws Exception {
		// HTTP calls go under "/shopmycellapp/", while the service's WebSocket URI uses
		// "/mycellapp/".
		HttpURLConnection c = (HttpURLConnection) new URL("https://" + DConfig.IP + "/shopmycellapp/" + path).openConnection();
		// setDoOutput makes the connection a POST with a body. The body is written and closed
		// before the caller reads the response.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return c;
	}

	/** The other user's chat socket; what it receives goes into the list. */
	private WebSocketClient socket(String session, final List<String> got) throws Exception {
		// The peer connects to DConfig.wsuri with its own session appended. Only onMessage acts.
		lisiSocket = new WebSocketClient(new URI(DConfig.wsuri + session)) {
			@Override
			public void onOpen(ServerHandshake handshake) {
			}

			@Override
			public void onMessage(String message) {
				// This callback can run on the client's own thread, which is why callers pass a
				// CopyOnWriteArrayList that the test thread reads.
				got.add(message);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
			}

			@Override
			public void onError(Exception ex) {
			}
		};
		// A wss URI needs a TLS socket factory, so the default SSLContext supplies one.
		lisiSocket.setSocketFactory(SSLContext.getDefault().getSocketFactory());
		// connectBlocking waits for the handshake and returns true only if the connection opened.
		assertTrue(lisiSocket.connectBlocking());
		return lisiSocket;
	}
}
