/*
 * Server reply whose message and success fields are read from same-named JSON keys.
 */
package com.chat.ourtownchat.module;

import org.json.JSONObject;

public class Response extends JsonObject{
	public String message;
	public boolean success;
	
	public Response() {
        
    }

    public Response(JSONObject json) {
        super(json);
    }

}
