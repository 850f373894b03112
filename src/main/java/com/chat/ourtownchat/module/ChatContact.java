/*
 * Contact record whose public instance fields the base class fills from same-named JSON keys.
 */
package com.chat.ourtownchat.module;

import org.json.JSONObject;

public class ChatContact extends JsonObject{
	/**
	 * Static constants, so the reflective parser skips them; the values 1 and 2 match
	 * ChatMessage's chat types.
	 */
	public static final int TYPE_GROUP      = 1;
    public static final int TYPE_FRIEND     = 2;

    public String userId;
    public String userName;
    public String note;
    public String realName;
    public String headUrl;
    public String sign;
    public String token;
    public String time;
    public String message;
    public String group;
    public int type;
    public boolean manager;
    public boolean owner;
    public boolean hasAdd;

    public ChatContact() {

    }

    public ChatContact(JSONObject json) {
        super(json);
    }
}
