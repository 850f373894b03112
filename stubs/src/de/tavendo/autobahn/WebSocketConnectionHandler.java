/*
 * Stand-in for Autobahn's WebSocketConnectionHandler: what a WebSocketConnection tells, always on
 * the main thread. onClose's code: 1 after disconnect(), 2 when no connection could be made, 3 when
 * an open connection ended otherwise (closed by the server or lost); reason is the server's close
 * reason or the error's message.
 */
package de.tavendo.autobahn;

public class WebSocketConnectionHandler {

	public void onOpen() {
	}

	public void onTextMessage(String payload) {
	}

	public void onClose(int code, String reason) {
	}

	/** The answer to sendPingMessage. */
	public void onPongMessage() {
	}
}
