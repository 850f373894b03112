/*
 * Keeps one WebSocket chat connection open for the logged-in account while this Android service
 * lives. It stores each incoming message and turns it into app broadcasts and a status-bar
 * notification. onCreate registers two broadcast receivers, connects through start() when a login
 * exists, and launches a heartbeat thread; onDestroy undoes each of these. The mConnection field
 * is shared by the heartbeat thread, the main-thread reconnect handler, the receivers and the
 * close callback, and every reconnect path replaces it with a new WebSocketConnection before
 * calling start(). The chatReceiver field, set by broadcast, suppresses notifications for the
 * conversation currently on screen.
 */
package com.chat.ourtownchat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.ab.R;
import com.chat.ourtownchat.db.DbService;
import com.chat.ourtownchat.module.ChatMessage;
import com.chat.ourtownchat.util.AccountUtil;
import com.chat.ourtownchat.util.SocketMessageUtil;
import com.calvemex.estate.activity.MainActivity;
import com.calvemex.estate.app.DConfig;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketConnectionHandler;
import de.tavendo.autobahn.WebSocketException;

import org.json.JSONException;

public class ChatWebSocketService extends Service{

	/**
	 * Created in the constructor, so it is non-null when onCreate runs; the heartbeat, onClose and
	 * the reconnect receiver each assign a new instance before reconnecting.
	 */
	private WebSocketConnection mConnection;


    /**
     * Action handled by RestartWebSocketBroadcastReceiver; its int extra "connect" selects
     * ReconnectWebsocket or CloseConnectWebsocket.
     */
    public static final String ReconnectWebSocketBroadcastAction = "com.chat.ourtownchat.ReconnectWebSocketBroadcastAction2";
    

    private RestartWebSocketBroadcastReceiver receiver;

    /**
     * Action whose "receiver" string extra names the conversation now on screen; the value is
     * stored in chatReceiver.
     */
    public static final String CurrentChatBroadcastAction = "com.chat.ourtownchat.CurrentChatBroadcastAction";
    
    /**
     * Values of the "connect" extra. A missing extra counts as ReconnectWebsocket because it is
     * the default passed to getIntExtra, and any other value is ignored.
     */
    public static final int ReconnectWebsocket = 1000;
    public static final int CloseConnectWebsocket = 1001;
    
    private CurrentChatBroadcastReceiver chatBroadcastReceiver;
    
    /**
     * Both are created on the first createNotification call and reused afterwards, so every
     * notification mutates and re-posts the same Notification object.
     */
    private NotificationManager updateNotificationManager;
    private Notification updateNotification;
    /**
     * Id of the sender or group whose chat is open. It starts empty, so until a
     * CurrentChatBroadcastAction arrives every qualifying chat message is notified.
     */
    private String chatReceiver = "";
	
    /**
     * Heartbeat period in milliseconds: 1000*120 = 120000 ms, one ping every two minutes while
     * connected.
     */
    private final int heartTime = 1000*120;
    // 连接出错后隔一会儿再重连
    private final int reconnectTime = 1000*5;
    /**
     * Bound to the main looper, so the delayed reconnects posted from onClose run on the main
     * thread; onDestroy clears its queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Thread heart;
    
	public ChatWebSocketService() {
        mConnection  = new WebSocketConnection();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		setControlWebsocketBroadcast();
		
		Log.e("ChatWebSocketService", "oncreate");

		// Connects only when an account is logged in and no connection is up; otherwise nothing
		// connects until a reconnect broadcast arrives, because the heartbeat only pings live
		// connections.
		if (AccountUtil.isHasLogin(this) && mConnection != null && !mConnection.isConnected()){
			start();
		}
		
		heart = new Thread(){
			public void run() {
				// Loops until interrupted: each pass pings if connected, then sleeps heartTime,
				// and an interrupt during the sleep ends the thread through the catch below.
				while(true){
					try {
						if(mConnection != null && mConnection.isConnected()) {
							try {
								mConnection.sendPingMessage();
							}catch (Exception e){
								e.printStackTrace();
								mConnection.disconnect();
								mConnection = new WebSocketConnection();
								start();
							}
						}
						sleep(heartTime);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};

		heart.start() ;
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; the intent is
		// not read, so a null intent on recreation changes nothing here.
		return Service.START_STICKY;
	}

    //广播机制
    private void setControlWebsocketBroadcast() {
        // Both receivers stay registered until onDestroy unregisters them, so this must run
        // exactly once per service instance before onDestroy.
        receiver = new RestartWebSocketBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(ReconnectWebSocketBroadcastAction);
        intentFilter.setPriority(5);
        registerReceiver(receiver, intentFilter);

        chatBroadcastReceiver = new CurrentChatBroadcastReceiver();
        IntentFilter chatIntentFilter = new IntentFilter(CurrentChatBroadcastAction);
        chatIntentFilter.setPriority(5);
        registerReceiver(chatBroadcastReceiver, chatIntentFilter);
    }


    //连接websocket
	private void start() 
	{
		try {
			// The session token is appended directly to the base URI; a null or empty session
			// skips connecting, leaving the service disconnected.
			String session = AccountUtil.getSession(this);
			String uri = DConfig.wsuri + session;
			Log.e("websocketuri",uri);
			if(session != null && session.length() != 0)
			{
				mConnection.connect(uri, new WebSocketConnectionHandler() {
					
					//websocket连接成功后
					@Override
					public void onOpen() {
						Log.e("websocket","onOpen");
					}
					
					//websocket连接中的ping发送心跳，pong回应心跳
					public void onPongMessage(){
						super.onPongMessage();
						Log.e("websocketonPongMessage","onPongMessage");
					}
					
					//接收websocket消息
					@Override
					public void onTextMessage(String payload) {
						Log.e("websocket","onTextMessage"+payload);
						try {
							// A parse failure lands in the JSONException catch and drops the
							// message without storing it.
							SocketMessage socketMessage = SocketMessageUtil.createSocketMessage(payload);
							// Group messages echoed back with the current user as sender are
							// dropped before storage; the user's own private messages are stored
							// but not notified, by the sender check further down.
							if (socketMessage.getGroup() != null && socketMessage.getGroup().length() > 0 && socketMessage.getSender().equalsIgnoreCase(AccountUtil.getUserId(ChatWebSocketService.this))) { //群聊时过滤自己发的消息
								return;
							}
							// Every message past the filter is stored, whatever its type, before
							// any broadcast is sent.
							DbService.getInstance(ChatWebSocketService.this).deleteApplySocketMessage(socketMessage);
                            DbService.getInstance(ChatWebSocketService.this).saveSocketMessage(socketMessage);

                            //根据消息类型和消息接收人做不同的处理
                            if (socketMessage.getType().equalsIgnoreCase("image") || socketMessage.getType().equalsIgnoreCase("voice") || socketMessage.getType().equalsIgnoreCase("message")) {
                                if(!socketMessage.getSender().equalsIgnoreCase(AccountUtil.getUserId(ChatWebSocketService.this)))
                                {
                                    Intent i = new Intent("com.chat.ourtownchat.NewMessageBroadcastAction");
                                    i.putExtra("receiver", socketMessage.getReceiver());
                                    i.putExtra("sender", socketMessage.getSender());
                                    if (socketMessage.getGroup() != null && socketMessage.getGroup().length() > 0)
                                    {
                                        i.putExtra("group", socketMessage.getGroup());
                                    }
                                    sendBroadcast(i);
                                    // No notification when the open chat matches the sender or the
                                    // message's group. Example: chatReceiver is "g1" and user "u7"
                                    // posts in group "g1", so the second clause matches and only
                                    // the broadcast goes out; with chatReceiver "u9" the same
                                    // message is notified.
                                    if(chatReceiver.equalsIgnoreCase(socketMessage.getSender())||(socketMessage.getGroup()!=null&&socketMessage.getGroup().length()>0&&chatReceiver.equalsIgnoreCase(socketMessage.getGroup())))
                                    {
                                    }else
                                    {
                                        createNotification(socketMessage.getContent(),"",true,socketMessage);
                                    }
                                }
                            }
                            else if (socketMessage.getType().equalsIgnoreCase("relation_accept") && socketMessage.getReceiver().equalsIgnoreCase(AccountUtil.getUserId(ChatWebSocketService.this))) {
                                Intent intent = new Intent("com.chat.ourtownchat.RelationAcceptNewMessageBroadcastAction");
                                sendBroadcast(intent);
                                createNotification(socketMessage.getContent(),"",false,socketMessage);
                            }
                            else if (socketMessage.getType().equalsIgnoreCase("relation_apply") && socketMessage.getReceiver().equalsIgnoreCase(AccountUtil.getUserId(ChatWebSocketService.this))) {
                                createNotification(socketMessage.getContent(),"",false,socketMessage);
                            }else if((socketMessage.getType().equalsIgnoreCase("relation_remove")||socketMessage.getType().equalsIgnoreCase("group_remove")||socketMessage.getType().equalsIgnoreCase("group_dismiss"))&& socketMessage.getReceiver().equalsIgnoreCase(AccountUtil.getUserId(ChatWebSocketService.this)))
                            {
                                Intent intent = new Intent("com.chat.ourtownchat.RelationAcceptNewMessageBroadcastAction");
                                sendBroadcast(intent);
                                createNotification(socketMessage.getContent(),"",false,socketMessage);
                            }else if((socketMessage.getType().equalsIgnoreCase("group_apply"))&& socketMessage.getReceiver().equalsIgnoreCase(AccountUtil.getUserId(ChatWebSocketService.this)))
                            {
                                createNotification(socketMessage.getContent(),"",false,socketMessage);
                            }else if((socketMessage.getType().equalsIgnoreCase("group_accept")||socketMessage.getType().equalsIgnoreCase("group_invite_accept"))&& socketMessage.getReceiver().equalsIgnoreCase(AccountUtil.getUserId(ChatWebSocketService.this)))
                            {
                                Intent intent = new Intent("com.chat.ourtownchat.RelationAcceptNewMessageBroadcastAction");
                                sendBroadcast(intent);
                                createNotification(socketMessage.getContent(),"",false,socketMessage);
                            }else if((socketMessage.getType().equalsIgnoreCase("group_invite"))&& socketMessage.getReceiver().equalsIgnoreCase(AccountUtil.getUserId(ChatWebSocketService.this)))
                            {
                                createNotification(socketMessage.getContent(),"",false,socketMessage);
                            }
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					//webSocket关闭时回调
					@Override
					public void onClose(int code, String reason) {
						Log.e("websocket","onclose"+code+"--"+reason);
						// Close codes 1 and 6, or reason "no logon" in any case, end the
						// connection for good, and only "no logon" also clears the stored login.
						// Any other close reconnects after reconnectTime, e.g. code 3 with a null
						// reason reconnects five seconds later.
						if (code == 1 || (reason != null && reason.equalsIgnoreCase("no logon")) || code == 6) {
							if (reason != null && reason.equalsIgnoreCase("no logon"))
							{
								AccountUtil.removeLoginUser(ChatWebSocketService.this);
							}
						}
						else {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mConnection = new WebSocketConnection();
                                    start();
                                }
                            }, reconnectTime);
                        }
					}
				});
			}
		} catch (WebSocketException e) {
			// Connect errors are only logged; nothing here schedules a retry.
			Log.d("websocketerror", e.toString());
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("websocket","chat onDestroy");
		// Pending reconnects are removed first so none fires after teardown; the interrupt wakes
		// the heartbeat if it is sleeping, or stops it at its next sleep.
		handler.removeCallbacksAndMessages(null);
		heart.interrupt();
		unregisterReceiver(receiver);
		unregisterReceiver(chatBroadcastReceiver);
		if (mConnection.isConnected()) {
			mConnection.disconnect();
		}
	}

	
	/**
	 * Posts or replaces the single notification with id 1; showChat picks the target, ChatActivity
	 * with the conversation extras or else MainActivity.
	 */
	public void createNotification(String name,String push_time,boolean showChat,SocketMessage socketMessage) {
        if (updateNotificationManager==null)
        {
            updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        if (updateNotification==null)
        {
            updateNotification = new Notification();
        }
        // A null name posts nothing; with both codes at 0 the inner check always passes.
        int lastPushRequestCode = 0;
        int pushRequestCode = 0;
        if (name != null) {
            if (lastPushRequestCode == 0 || pushRequestCode == 0) {
                Intent intent;
                if (showChat)
                {
                    intent = new Intent(this, ChatActivity.class);
                    // Group messages open the group chat keyed by group id with ChatType_Group;
                    // private ones open a chat keyed by the sender id and showing the sender's
                    // name.
                    if (socketMessage.getGroup() != null && socketMessage.getGroup().length() > 0) {
                        Bundle mBundle = new Bundle();
                        mBundle.putString("receiver", socketMessage.getGroup());
                        mBundle.putString("name", "");
                        mBundle.putInt("type", ChatMessage.ChatType_Group);
                        mBundle.putString("group", socketMessage.getGroup());
                        intent.putExtras(mBundle);
                    }
                    else
                    {
                        Bundle mBundle = new Bundle();
                        mBundle.putString("receiver", socketMessage.getSender());
                        mBundle.putString("name", socketMessage.getNameOfSender());
                        intent.putExtras(mBundle);
                    }
                }
                else {
                    intent = new Intent(this, MainActivity.class);
                }

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
                // PendingIntent whose extras are overwritten, matching the fixed id 1, so only the
                // latest message's chat is reachable from the tray.
                PendingIntent contentIntent = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
                updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                updateNotification.icon = R.drawable.ic_launcher;
                updateNotification.tickerText = name;
                updateNotification.defaults |= Notification.DEFAULT_SOUND;
                updateNotification.setLatestEventInfo(this, "维家社区", name, contentIntent);
                updateNotificationManager.notify(1,updateNotification);
            }
        }
    }

    private class RestartWebSocketBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A bare broadcast forces a reconnect: any live link is torn down first and a fresh
            // connection is always built before start().
            int connect = intent.getIntExtra("connect", ReconnectWebsocket);
            if (connect == ReconnectWebsocket) {
                Log.e("websocketuri","重连");
                if (mConnection.isConnected()) {
                    mConnection.disconnect();
                }
                mConnection = new WebSocketConnection();
                start();
            }
            else if (connect == CloseConnectWebsocket) {
                // Close disconnects without creating a new connection.
                Log.e("websocketuri","断开连接");
                if (mConnection.isConnected()) {
                    mConnection.disconnect();
                }
            }
        }
    }
    private class CurrentChatBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Overwrites the open-chat id that onTextMessage uses to suppress notifications;
            // getStringExtra yields null when the extra is absent.
            chatReceiver = intent.getStringExtra("receiver");
        }
    }
	
}
