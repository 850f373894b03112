/*
 * Notice record filled from JSON; timestamp is read with getLong and the other fields as strings.
 */
package com.chat.ourtownchat.module;

import org.json.JSONObject;

public class Notice extends JsonObject{
	public String type;
	public String content;
	public long timestamp;
	public String name;
	public String sender;
	public String receiver;
	public String group;
	public Notice(){
		
	}
	
	public Notice(JSONObject json) {
        super(json);
    }
}
