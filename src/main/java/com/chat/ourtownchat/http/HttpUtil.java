/*
 * Wraps one shared asynchronous HTTP client, set to a 120-second timeout, behind static methods
 * that each build form parameters for one chat server endpoint and send them. Every endpoint
 * method goes through the two-argument post, which appends ".do" and prefixes DConfig.BASE_URL
 * before handing the request to the client. The JSON-entity post prefixes the base URL without the
 * suffix, and get adds no suffix at all. Because one client serves every call, its context and
 * cookie store are shared, and getCookie and getJSESSIONID read that store back. Results always
 * arrive asynchronously through the caller's JsonHttpResponseHandler, except that methods
 * attaching a local file call its onFailure directly and send nothing when the file is missing.
 */
package com.chat.ourtownchat.http;

import android.content.Context;
import android.util.Log;

import com.chat.ourtownchat.util.AccountUtil;
import com.calvemex.estate.app.DConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtil {

	public static String session;
	/**
	 * Page size sent as "limit" by psearch and groupsearch, whatever page the caller asks for.
	 */
	public static final int pageCount = 20;
	/**
	 * Shared by every request here and exposed by getClient, so any setting changed through
	 * getClient applies to all later calls.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setTimeout(120 * 1000);
	}

	/**
	 * Copies each cookie in the client's context store into a name/value pair. It returns an empty
	 * list, not null, when no store is attached; the null branch cannot be reached, since this
	 * private field is set in its initializer and never reassigned.
	 */
	public static List<BasicNameValuePair> getCookie() {

		if (client == null) {
			return null;
		}
		List<BasicNameValuePair> paraList = new LinkedList<BasicNameValuePair>();
		CookieStore cookies =

		(CookieStore) client.getHttpContext().getAttribute("http.cookie-store");
		if (cookies != null) {
			for (Cookie c : cookies.getCookies()) {
				Log.d("main " + "after ~~", c.getName());
				paraList.add(new BasicNameValuePair(c.getName(), c.getValue()));
			}

		} else {
			Log.d("main  after~~", "cookies is null");
		}
		return paraList;
	}
	
	/**
	 * Scans the same cookie store for a cookie named JSESSIONID, matched case-insensitively, and
	 * returns the first match's value. It returns an empty string both when no store is attached
	 * and when no such cookie exists, so callers cannot tell those cases apart.
	 */
	public static String getJSESSIONID() {

		if (client == null) {
			return "";
		}
		CookieStore cookies =

		(CookieStore) client.getHttpContext().getAttribute("http.cookie-store");
		if (cookies != null) {
			for (Cookie c : cookies.getCookies()) {
				Log.d("main " + "after ~~", c.getName());
				if(c.getName().equalsIgnoreCase("JSESSIONID")){
					return c.getValue();
				}
			}

		} else {
			Log.d("main  after~~", "cookies is null");
		}
		return "";
	}

	public static void get(String url, RequestParams params,
			JsonHttpResponseHandler responseHandler) {
		// Unlike the two-argument post, this leaves the relative URL without a ".do" suffix.
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(String url, RequestParams params,
			JsonHttpResponseHandler responseHandler) {
		// For example, url "p/get" is sent to DConfig.BASE_URL + "p/get.do"; the URL is built a
		// second time only for the log line below.
		client.post(getAbsoluteUrl(url + ".do"), params, responseHandler);
		
		Log.d("tag", "url:" + getAbsoluteUrl(url + ".do"));
	}

	public static void post(Context context, String url, HttpEntity entity,
			JsonHttpResponseHandler responseHandler) {
		Log.d("httpUrl", getAbsoluteUrl(url));

		try {
			// The body is read out for logging before the request is handed to the client below.
			Log.d("httpBody", EntityUtils.toString(entity));

		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Goes to the base URL plus url with no ".do" suffix, and declares the body as
		// application/json.
		client.post(context, getAbsoluteUrl(url), entity, "application/json",
				responseHandler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		// Plain string concatenation with no separator added between the two parts.
		return DConfig.BASE_URL + relativeUrl;
	}

	public static AsyncHttpClient getClient() {
		return client;
	}
	
	/**
	 * 登录
	 * 
	 * @param context
	 * @param userName
	 * @param passWord
	 * @param responseHandler
	 */
	public static void login(Context context, String userName, String passWord,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// mobileType, systemType and device are fixed values; only the credentials and the client
		// value from AccountUtil vary between calls.
		params.put("mobileType", "1");
		params.put("systemType", "3");
		params.put("username", userName);
		params.put("password", passWord);
		params.put("device", "android");
		params.put("client", AccountUtil.getLoginUserClient(context));

		// The request lands on property/employee/logonController/login.do under the base URL.
		post("property/employee/logonController/login", params,
				responseHandler);
	}

	/**
	 * 注销
	 * 
	 * @param context
	 * @param responseHandler
	 */
	public static void logout(Context context,
			JsonHttpResponseHandler responseHandler) {
		// Sends no form fields; the server sees only the request itself and whatever cookies the
		// client carries.
		post("logout", null, responseHandler);
	}

	/**
	 * 恢复未读消息
	 * 
	 * @param context
	 * @param responseHandler
	 */
	public static void pcheck(Context context,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// The token comes from AccountUtil for this context, read fresh on each call.
		params.put("token", AccountUtil.getToken(context));
		post("p/check", params, responseHandler);
	}

	/**
	 * 用户搜索
	 * 
	 * @param context
	 * @param condition
	 * @param page
	 * @param responseHandler
	 */
	public static void psearch(Context context, String condition, int page,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();

		params.put("condition", condition);
		params.put("page", page);
		// limit is always pageCount, so every search page asks for 20 results.
		params.put("limit", pageCount);
		post("p/search", params, responseHandler);
	}

	/**
	 * 获取单个用户信息
	 * 
	 * @param context
	 * @param userId
	 * @param responseHandler
	 */
	public static void pget(Context context, String userId,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		post("p/get", params, responseHandler);
	}

	/**
	 * 发送消息
	 * 
	 * @param context
	 * @param type
	 * @param content
	 * @param sender
	 * @param receiver
	 * @param timestamp
	 * @param faceofSender
	 * @param nameofSender
	 * @param group
	 * @param responseHandler
	 */
	public static void messagesend(Context context, String type,
			String content, String sender, String receiver,
			String timestamp, String faceofSender, String nameofSender,
			String group, JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("content", content);
		params.put("sender", sender);
		params.put("receiver", receiver);
		params.put("timestamp", timestamp);
		params.put("faceofSender", faceofSender);
		params.put("nameofSender", nameofSender);
		params.put("group", group);
		// Unlike the shorter overload, this one sends every field as given, with no file upload,
		// and adds the stored session as jsessionid.
		params.put("jsessionid", AccountUtil.getSession(context));
		post("message/send", params, responseHandler);
	}

	/**
	 * Chooses the payload by type: "image" and "voice" upload the file whose path is in content,
	 * and any other type sends content as plain text.
	 */
	public static void messagesend(Context context, String type,
			String content, String receiver, String group,
			JsonHttpResponseHandler responseHandler) {

		RequestParams params = new RequestParams();
		params.put("type", type);
		// Matching ignores case, so "IMAGE" or "Voice" also take the file-upload branches.
		if (type.equalsIgnoreCase("image")) {
			try {
				params.put("image", new File(content));
			} catch (FileNotFoundException e) {
				// If the file is missing, nothing is sent and the caller is told.
				responseHandler.onFailure(0, null, e, (JSONObject) null);
				return;
			}
		} else if (type.equalsIgnoreCase("voice")) {
			try {
				params.put("voice", new File(content));
				// Voice uploads are always labelled with the amr extension, whatever the file's
				// own name says.
				params.put("extension", "amr");
			} catch (FileNotFoundException e) {
				responseHandler.onFailure(0, null, e, (JSONObject) null);
				return;
			}
		} else {
			params.put("content", content);
		}

		// Only one target is sent: group when receiver is null, otherwise receiver, and the group
		// argument is then dropped.
		if (receiver == null) {
			params.put("group", group);
		} else {
			params.put("receiver", receiver);
		}

		Log.i("request", params + "");
		post("message/send", params, responseHandler);
	}

	/**
	 * 关系接口
	 * 
	 */

	/**
	 * 申请关系
	 * 
	 * @param context
	 * @param userId
	 * @param responseHandler
	 */
	public static void relationapply(Context context, String userId,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		post("relation/apply", params, responseHandler);
	}

	/**
	 * 删除关系
	 * 
	 * @param context
	 * @param userId
	 * @param responseHandler
	 */
	public static void relationremove(Context context, String userId,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		post("relation/remove", params, responseHandler);
	}

	/**
	 * 拒绝关系
	 * 
	 * @param context
	 * @param userId
	 * @param messageId
	 *            消息的真实id，而不是lastTimestamp
	 * @param responseHandler
	 */
	public static void relationreject(Context context, String userId,
			String messageId, JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("messageId", messageId);
		post("relation/reject", params, responseHandler);
	}

	/**
	 * 接受关系
	 * 
	 * @param context
	 * @param userId
	 * @param messageId
	 *            消息的真实id，而不是lastTimestamp
	 * @param responseHandler
	 */
	public static void relationaccept(Context context, String userId,
			String messageId, JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("messageId", messageId);
		post("relation/accept", params, responseHandler);
	}

	/**
	 * 获取关系
	 * 
	 * @param context
	 * @param userId
	 * @param responseHandler
	 */
	public static void relationget(Context context, String userId,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		post("relation/get", params, responseHandler);
	}

	/**
	 * 获取关系列表
	 * 
	 * @param context
	 * @param responseHandler
	 */
	public static void relationlist(Context context,
			JsonHttpResponseHandler responseHandler) {

		// No form fields; the list returned depends on the session the shared client carries.
		post("relation/list", null, responseHandler);
	}

	public static void groupsearch(Context context, String condition, int page,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("condition", condition);
		params.put("page", page);
		params.put("limit", pageCount);
		post("group/search", params, responseHandler);
	}

	/**
	 * 获取组列表，其中members为true时，将会返回成员信息
	 * 
	 * @param context
	 * @param responseHandler
	 */
	public static void grouplist(Context context,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// Sent as the integer 1 rather than a boolean, so it travels as the form value "1".
		params.put("members", 1);
		post("group/list", params, responseHandler);
	}

	public static void groupmembers(Context context, String groupId,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();

		params.put("groupId", groupId);
		post("group/members", params, responseHandler);
	}

	public static void groupManagerSet(Context context, String groupId,
			String userId, JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();

		params.put("groupId", groupId);
		params.put("userId", userId);
		post("group/manager/set", params, responseHandler);
	}

	public static void groupcreate(Context context, String name, String icon,
			String description, JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();

		params.put("name", name);
		params.put("description", description);
		// The icon is uploaded as "file" only when the path has two or more characters; a null or
		// one-character path creates the group without an icon.
		if (icon != null && icon.length() > 1) {
			try {
				params.put("file", new File(icon));
			} catch (FileNotFoundException e) {
				// A missing icon file stops the whole create, not just the upload, and the handler
				// gets a status of 0 with no headers.
				responseHandler.onFailure(0, null, e, (JSONObject) null);
				return;
			}

		}
		Log.i("request", params.toString());
		post("group/create", params, responseHandler);
	}

	public static void groupdismiss(Context context, String groupId,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();

		params.put("groupId", groupId);
		post("group/dismiss", params, responseHandler);
	}

	public static void groupapply(Context context, String groupId,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();

		params.put("groupId", groupId);
		post("group/apply", params, responseHandler);
	}

	/**
	 * Answers a request to join a group; it carries the same three fields as groupInviteReject and
	 * differs only in endpoint.
	 */
	public static void groupreject(Context context, String groupId,
			String userId, String messageId,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();

		params.put("groupId", groupId);
		params.put("userId", userId);
		params.put("messageId", messageId);

		post("group/reject", params, responseHandler);
	}

	/**
	 * 接受申请加入组
	 * @param context
	 * @param groupId
	 * @param userId
	 * @param messageId 消息的真实id，而不是lastTimestamp
	 * @param responseHandler
	 */
	public static void groupaccept(Context context, String groupId,
			String userId, String messageId,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();

		params.put("groupId", groupId);
		params.put("userId", userId);
		params.put("messageId", messageId);
		// Like relationaccept, messageId is passed through unchanged and the server looks the
		// message up by it.
		post("group/accept", params, responseHandler);
	}

	public static void groupexit(Context context, String groupId,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("groupId", groupId);
		post("group/exit", params, responseHandler);

	}

	public static void groupremove(Context context, String groupId,
			String userId, JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();

		params.put("groupId", groupId);
		params.put("userId", userId);

		post("group/remove", params, responseHandler);
	}

	/**
	 * 好友发出邀请
	 * @param context
	 * @param groupId
	 * @param userId
	 * @param responseHandler
	 */
	public static void groupinvite(Context context, String groupId,
			String userId, JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();

		params.put("groupId", groupId);
		params.put("userId", userId);

		// Sends only the group and the invited user; the invitee later answers with
		// groupInviteReject or groupInviteAccept.
		post("group/invite", params, responseHandler);
	}

	/**
	 * 被邀请人拒绝加入组
	 * @param context
	 * @param groupId
	 * @param userId
	 * @param messageId 消息的真实id，而不是lastTimestamp
	 * @param responseHandler
	 */
	public static void groupInviteReject(Context context, String groupId,
			String userId, String messageId,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();

		params.put("groupId", groupId);
		params.put("userId", userId);
		params.put("messageId", messageId);

		post("group/invite/reject", params, responseHandler);
	}

	/**
	 *  被邀请人接受加入组
	 * @param context
	 * @param groupId
	 * @param userId
	 * @param messageId 消息的真实id，而不是lastTimestamp
	 * @param responseHandler 
	 */
	public static void groupInviteAccept(Context context, String groupId,
			String userId, String messageId,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();

		params.put("groupId", groupId);
		params.put("userId", userId);
		params.put("messageId", messageId);

		post("group/invite/accept", params, responseHandler);
	}

	public static void messageget(Context context,
			JsonHttpResponseHandler responseHandler) {
		// Sends no form fields, so the messages returned depend only on the session the shared
		// client carries.
		post("message/get", null, responseHandler);
	}

	public static void messagedelete(Context context, String messageId,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();

		params.put("messageId", messageId);
		// Deletes one message by its id, passed through unchanged.
		post("message/delete", params, responseHandler);
	}

	/**
	 * 修改user信息后，可告之服务器刷新
	 * @param context
	 * @param responseHandler
	 */
	public static void pclient(Context context,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// Resends the same client value that login sends, read from AccountUtil at call time so
		// recent changes are included.
		params.put("client", AccountUtil.getLoginUserClient(context));

		post("p/client", params, responseHandler);
	}

	public static void groupget(Context context, String groupId,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("groupId", groupId);
		// Fetches one group by its id, with no paging and no members flag.
		post("group/get", params, responseHandler);
	}

}
