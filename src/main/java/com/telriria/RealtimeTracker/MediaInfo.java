package com.telriria.RealtimeTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaInfo {

	
	public String telririaId;
	public String youtubeUrl;
	public String url;
	public String mimetype;
	
	public static MediaInfo fromJson(String s)  throws JSONException {
		 JSONObject joMi= new JSONObject(s);
		 
		 MediaInfo mi = new MediaInfo();
		 
		 // telririaId and mimetype keys must be present, else get throws JSONException; a JSON
		 // null becomes Java null.
		 mi.telririaId = joMi.get("telririaId")==JSONObject.NULL?null:joMi.get("telririaId").toString();
		 // youtubeUrl and url may be absent or null.
		 mi.youtubeUrl = joMi.has("youtubeUrl") && joMi.get("youtubeUrl")!=JSONObject.NULL?joMi.get("youtubeUrl").toString():null;
		 mi.url = joMi.has("url")&&joMi.get("url")!=JSONObject.NULL?joMi.get("url").toString():null;
		 mi.mimetype = joMi.get("mimetype")==JSONObject.NULL?null:joMi.get("mimetype").toString();
		 
		 return mi;
	}
	
	public JSONObject toJson() {
		 JSONObject joMi= new JSONObject();
		 
		 try {
			// Putting a null value removes the key, so null fields are left out; mimetype, which
			// fromJson requires, is written as JSON null instead.
			joMi.put("telririaId", this.telririaId);
			joMi.put("youtubeUrl", this.youtubeUrl);
			joMi.put("url", this.url);
			joMi.put("mimetype", this.mimetype == null ? JSONObject.NULL : this.mimetype);
		} catch (JSONException e) {
			//should never happen
		}
		 
		 return joMi;
	}
	
}
