/*
 * Group record parsed in two passes: the base class fills the scalar fields, then the override
 * builds the members list, which the base pass leaves untouched.
 */
package com.chat.ourtownchat.module;

import java.util.List;

import org.json.JSONObject;

public class GroupContact extends JsonObject {
	public String id;
	public String name;
	public String icon;
	public String creator;
	public String description;
	public int total;
	public List<ChatContact> members;
	public boolean owner;
	public boolean manager;
	public boolean hasAdd;

	
	public GroupContact() {

    }

    public GroupContact(JSONObject json) {
        super(json);
    }
    
    @Override
    protected void initFieldsWithJSON(JSONObject jsonFrom) {
        super.initFieldsWithJSON(jsonFrom);
        try {
			// A missing "members" key throws here and leaves members null; a bad entry instead
			// makes parse return its shared empty list.
			members = new JSONArrayParser<ChatContact>().parse(jsonFrom.getJSONArray("members"), ChatContact.class);
		} catch (Exception e) {
		}
        
    }
}
