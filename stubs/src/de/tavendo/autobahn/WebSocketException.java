/*
 * Stand-in for Autobahn's WebSocketException: WebSocketConnection.connect throws it for an address
 * it cannot use.
 */
package de.tavendo.autobahn;

public class WebSocketException extends Exception {

	public WebSocketException(String message) {
		super(message);
	}
}
