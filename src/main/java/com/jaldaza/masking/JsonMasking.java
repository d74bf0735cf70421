package com.jaldaza.masking;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonMasking is to mask the values of configured fields in a Json Object.
 */
public class JsonMasking {
	/**
	 * Masking method will iterate all the inputs of the Json Object and, based on the nature of each value,
	 * masks it when its key is one of the mask fields or recurses into nested objects and arrays
	 * @param json
	 * @param maskfields
	 * @return the masked json
	 * @throws JSONException
	 * @throws RuntimeException
	 */
	public static JSONObject masking(JSONObject json,List<String> maskfields) 
			throws JSONException,RuntimeException {
		// Only existing keys are overwritten, so the key set does not change while it is iterated.
		Iterator<?> itr = json.keys();
		String key = null;
		Object value = null;
		while(itr.hasNext()) {
			key = (String)itr.next();
			value = json.get(key);
			if(value instanceof Boolean) {
				processMask(json,maskfields,key);
			}else if(value instanceof Number) {
				processMask(json,maskfields,key);
			}else if(value instanceof String) {
				processMask(json,maskfields,key);
			}
			else if(value instanceof JSONArray) {
				// A matched array or object is replaced whole by the mask string and is not
				// searched further.
				boolean ismask = processMask(json,maskfields,key);
				if(!ismask) {
					JSONArray jarray = json.getJSONArray(key);
					iterateJSArray(jarray,maskfields);
				}
			}else if(value instanceof JSONObject) {
				boolean ismask = processMask(json,maskfields,key);
				if(!ismask) {
					masking(json.getJSONObject(key),maskfields);
				}
			}
		}
		// The input object is changed in place, and the same instance is returned.
		return json;
	}
	
	/**
	 * processMask replaces the value of the given key with the mask when the key matches one of the field names
	 * (ignoring case) and the value is not empty
	 * @param json
	 * @param fieldNames
	 * @param key
	 * @return true if the key is one of the mask fields
	 * @throws JSONException
	 * @throws RuntimeException
	 */
	private static boolean processMask(JSONObject json,List<String> fieldNames,String key) 
			throws JSONException,RuntimeException {
		Object value = null;
		// The mask is always six characters, whatever the length of the original value.
		String mas = "XXXXXX";
		boolean ismask = false;
		for(int i=0;i<fieldNames.size();i++) {
			// Names are compared ignoring case, so "Pin" in the list matches a key "PIN".
			// Duplicate names just mask the key again.
			if(key.equalsIgnoreCase(fieldNames.get(i))) {
				value = json.get(key);
				// An empty string is left unchanged.
				if(value!=null && !(value.equals(""))) {
					json.put(key,mas);
				}
				// Reports a match even when the value stayed unchanged, so the caller still skips
				// descending into it.
				ismask = true;
			}
		}
		return ismask;
	}
	
	/**
	 * iterateJSArray is to convert the JSArray to JSObject individually and to check if the data object jsobj contains Mask
	 * 
	 * @param jsArray
	 * @param maskfields
	 * @throws JSONException
	 * @throws RuntimeException
	 */
	private static void iterateJSArray(JSONArray jsArray,List<String> maskfields)
			throws JSONException,RuntimeException {
		// Plain values inside arrays have no key and are never masked. Only nested arrays and
		// objects are visited.
		for(int i=0;i<jsArray.length();i++){
			Object obj = jsArray.get(i);
			if(obj instanceof JSONArray){
				JSONArray jArray = jsArray.getJSONArray(i);
				iterateJSArray(jArray,maskfields);
			}else if(obj instanceof JSONObject){
				JSONObject jsobj = jsArray.getJSONObject(i);
				masking(jsobj,maskfields);
			}
		}
	}
}
