/*
 * Shows one chat thread, either with a single user (receiver) or with a group, built from locally
 * stored messages, and sends new text. A sent message is saved and shown at once with an
 * in-progress status, then posted over HTTP. The response callbacks mark it as success or fail,
 * save it again and refresh the list. While in front, the activity broadcasts which chat is open.
 * While alive, it listens for the new-message broadcast and reloads when a message belongs to this
 * thread.
 */
package com.chat.ourtownchat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chat.ourtownchat.adapter.MessageAdapter;
import com.chat.ourtownchat.db.DbService;
import com.chat.ourtownchat.http.HttpUtil;
import com.chat.ourtownchat.module.ChatMessage;
import com.chat.ourtownchat.module.Response;
import com.chat.ourtownchat.util.AccountUtil;
import com.chat.ourtownchat.util.ToastUtil;
import com.calvemex.estate.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 聊天界面：单聊（receiver 为对方 id）或群聊（type 为 1，group 为群 id）。
 */
public class ChatActivity extends Activity implements View.OnClickListener {

	/**
	 * The action that the receiver below filters on. The receiver is registered in onCreate and
	 * unregistered in onDestroy, so updates still arrive while the activity is paused.
	 */
	public static final String NewMessageBroadcastAction = "com.chat.ourtownchat.NewMessageBroadcastAction";

	private ListView listView;
	private EditText editText;
	private MessageAdapter adapter;
	private String receiver;
	private String group;
	private NewMessageBroadcastReceiver newMessageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		receiver = getIntent().getStringExtra("receiver");
		String name = getIntent().getStringExtra("name");
		int type = getIntent().getIntExtra("type", ChatMessage.ChatType_Friend);
		// A one-on-one chat keeps group as an empty string. Every later branch tests
		// group.length() to choose between group and one-on-one handling.
		group = type == ChatMessage.ChatType_Group ? getIntent().getStringExtra("group") : "";

		TextView title = (TextView) findViewById(R.id.name);
		// Falls back to a fixed group label only when a group chat is opened without a name.
		// Otherwise the name extra is shown as given.
		title.setText(group.length() > 0 && TextUtils.isEmpty(name) ? "群聊" : name);
		listView = (ListView) findViewById(R.id.list);
		editText = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(this);

		adapter = new MessageAdapter(this, loadMessages());
		listView.setAdapter(adapter);
		// Selecting the last index scrolls to the newest message, since the loaded list is in
		// ascending time order.
		listView.setSelection(adapter.getCount() - 1);

		newMessageReceiver = new NewMessageBroadcastReceiver();
		registerReceiver(newMessageReceiver, new IntentFilter(NewMessageBroadcastAction));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 告诉 ChatWebSocketService 当前打开的聊天，这个聊天的新消息不再通知
		sendCurrentChat(receiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// An empty receiver tells the service that no chat is open.
		sendCurrentChat("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(newMessageReceiver);
	}

	private void sendCurrentChat(String chatReceiver) {
		Intent intent = new Intent(ChatWebSocketService.CurrentChatBroadcastAction);
		intent.putExtra("receiver", chatReceiver);
		sendBroadcast(intent);
	}

	/**
	 * 本地保存的最近 pageCount 条消息，按时间先后排列。
	 */
	private List<SocketMessage> loadMessages() {
		if (group.length() > 0) {
			return DbService.getInstance(this).queryAscGroupMessage(group, 0, HttpUtil.pageCount);
		}
		// One-on-one history is looked up by the signed-in user id together with the receiver.
		return DbService.getInstance(this).queryAscSocketMessage(AccountUtil.getUserId(this), receiver, 0, HttpUtil.pageCount);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			sendText(editText.getText().toString());
			break;
		}
	}

	private void sendText(String text) {
		// Text made only of whitespace is ignored, but non-blank text is sent untrimmed.
		if (text.trim().length() == 0) {
			return;
		}
		final SocketMessage message = new SocketMessage();
		message.setType(ChatMessage.SocketMessage_Type_MESSAGE);
		message.setContent(text);
		message.setSender(AccountUtil.getUserId(this));
		message.setReceiver(receiver);
		message.setGroup(group);
		message.setTimestamp(System.currentTimeMillis());
		message.setNameOfSender(AccountUtil.getUserName(this));
		message.setFaceOfSender(AccountUtil.getUserFace(this));
		message.setStatus(ChatMessage.ChatMessage_Status_INPROGRESS);
		// Saved before the request goes out, so a reload from the database during sending already
		// includes it. updateStatus saves the same object again once the outcome is known.
		DbService.getInstance(this).saveSocketMessage(message);
		// Appends the message to the end of the adapter's data without reloading from the
		// database. The input box is cleared only after that.
		adapter.insertDataInEnd(true, message);
		listView.setSelection(adapter.getCount() - 1);
		editText.setText("");

		// 群聊时 receiver 传 null，消息发给 group
		HttpUtil.messagesend(this, message.getType(), text, group.length() > 0 ? null : receiver, group,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Response response2 = new Response(response);
						if (response2.success) {
							updateStatus(message, ChatMessage.ChatMessage_Status_SUCCESS);
						} else {
							updateStatus(message, ChatMessage.ChatMessage_Status_FAIL);
							ToastUtil.showFailure(ChatActivity.this, response2.message);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						updateStatus(message, ChatMessage.ChatMessage_Status_FAIL);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						updateStatus(message, ChatMessage.ChatMessage_Status_FAIL);
					}
				});
	}

	/**
	 * Changes the status on the same object that was passed to the adapter, saves it, then
	 * redraws, so the row's status updates without reloading the list.
	 */
	private void updateStatus(SocketMessage message, int status) {
		message.setStatus(status);
		DbService.getInstance(this).saveSocketMessage(message);
		adapter.refresh();
	}

	/**
	 * ChatWebSocketService 收到并保存新消息后发出的广播；属于本聊天的就重新读取消息。
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msgGroup = intent.getStringExtra("group");
			// In a group chat, any message whose group matches, ignoring case, counts. In a
			// one-on-one chat, the broadcast must carry no group and its sender must match
			// receiver, ignoring case, so a group message from that same user does not reload this
			// thread.
			boolean current = group.length() > 0 ? group.equalsIgnoreCase(msgGroup)
					: msgGroup == null && receiver.equalsIgnoreCase(intent.getStringExtra("sender"));
			if (current) {
				// The recent page is re-read from the database instead of appending only the new
				// message.
				adapter.resetData(loadMessages());
				listView.setSelection(adapter.getCount() - 1);
			}
		}
	}
}
