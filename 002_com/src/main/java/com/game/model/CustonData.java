/*
 * Base holder of a CJsonObject map that subclasses fill through their setters and that can be
 * merged into other JSON objects.
 */
package com.game.model;

import com.game.mds.common.CJsonObject;
import com.game.mds.common.CommonUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CustonData implements JsonData {
    /**
     * This field is public and setJson can replace it, so subclasses and outside code share and
     * change the same map. The constructor always starts it empty.
     */
    public CJsonObject json;
    
    public CustonData(){
        json = new CJsonObject();
    }
    
    @Override
    public CJsonObject getJson() {
        return json;
    }

    @Override
    public void setJson(CJsonObject json) {
        this.json = json;
    }

    /**
     * Copies every key of this map into the target, overwriting any key the target already has. If
     * a put throws, the loop stops and the keys copied before it stay in place.
     */
    @Override
    public void appendTo(CJsonObject json) {
        try{
            Iterator<String> it = this.json.keys();
            String key;
            while(it.hasNext()){
                key = it.next();
                json.put(key, this.json.get(key));
            }
        }catch(JSONException jse){
            CommonUtil.printLog("warn", jse);
        }
    }
    
    /**
     * Merges into another CustonData's map. CJsonObject is assignable to JSONObject, so the same
     * put loop serves here.
     */
    public void appendTo(CustonData cu){
        JSONObject json = cu.getJson();
        try{
            Iterator<String> it = this.json.keys();
            String key;
            while(it.hasNext()){
                key = it.next();
                json.put(key, this.json.get(key));
            }
        }catch(JSONException jse){
            CommonUtil.printLog("warn", jse);
        }
    }

    @Override
	public void appendTo(JSONObject json) throws JSONException{
		try{
			Iterator<String> it = this.json.keys();
			String key;
			while(it.hasNext()){
				key = it.next();
				json.put(key, this.json.get(key));
			}
		}catch(JSONException jse){
			// Only the exception message is logged here, while the other two overloads pass the
			// exception itself.
			CommonUtil.printLog("warn", jse.getMessage());
		}
	}
}
