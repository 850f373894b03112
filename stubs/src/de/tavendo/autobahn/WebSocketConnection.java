/*
 * Stand-in for Autobahn's WebSocketConnection: one client socket, the work done by Java-WebSocket's
 * WebSocketClient (wss:// over the JVM's default SSLContext). The address is used as given, path
 * parameters such as ";jsessionid=..." included. Every handler callback is posted to the main thread.
 */
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public class WebSocketConnection {

	private static final int CLOSE_NORMAL = 1;
	private static final int CLOSE_CANNOT_CONNECT = 2;
	private static final int CLOSE_CONNECTION_LOST = 3;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private WebSocketClient client;
	private volatile boolean disconnecting;

	/**
	 * connect makes a new client without checking for an open one and accepts any scheme, unlike
	 * Autobahn, whose connect throws WebSocketException when already connected or when the scheme
	 * is not ws or wss.
	 */
	public void connect(String uri, final WebSocketConnectionHandler handler) throws WebSocketException {
		URI address;
		try {
			address = new URI(uri);
		} catch (URISyntaxException e) {
			throw new WebSocketException(e.getMessage());
		}
		client = new WebSocketClient(address) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						handler.onOpen();
					}
				});
			}

			@Override
			public void onMessage(final String message) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						handler.onTextMessage(message);
					}
				});
			}

			@Override
			public void onWebsocketPong(WebSocket conn, Framedata frame) {
				super.onWebsocketPong(conn, frame);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						handler.onPongMessage();
					}
				});
			}

			@Override
			public void onClose(int code, final String reason, boolean remote) {
				final int closeCode = disconnecting ? CLOSE_NORMAL
						: code == CloseFrame.NEVER_CONNECTED ? CLOSE_CANNOT_CONNECT : CLOSE_CONNECTION_LOST;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						handler.onClose(closeCode, reason);
					}
				});
			}

			@Override
			public void onError(Exception ex) {
				// onClose follows with the outcome
			}
		};
		if ("wss".equalsIgnoreCase(address.getScheme())) {
			try {
				client.setSocketFactory(SSLContext.getDefault().getSocketFactory());
			} catch (NoSuchAlgorithmException e) {
				throw new WebSocketException(e.getMessage());
			}
		}
		client.connect();
	}

	public boolean isConnected() {
		return client != null && client.isOpen();
	}

	public void disconnect() {
		if (client != null) {
			disconnecting = true;
			client.close();
		}
	}

	public void sendPingMessage() {
		client.sendPing();
	}
}
