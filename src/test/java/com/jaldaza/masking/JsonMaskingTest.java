/*
 * Checks that JsonMasking.masking replaces the value of each listed key, matched without regard to
 * case and at any depth, including objects inside nested arrays, with XXXXXX, and leaves other
 * keys alone.
 */
package com.jaldaza.masking;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class JsonMaskingTest {

	@Test
	public void masksListedKeysInAnyCaseAndDepth() throws Exception {
		JSONObject json = new JSONObject("{\"ANI\":\"5550100000\",\"pin\":\"\",\"lang\":\"EN\","
				+ "\"caller\":{\"Ani\":5550100001},\"calls\":[[{\"ani\":\"5550100002\"}]]}");
		JsonMasking.masking(json, Arrays.asList("ani", "pin"));
		assertEquals("XXXXXX", json.getString("ANI"));
		// An empty value stays empty instead of becoming XXXXXX.
		assertEquals("", json.getString("pin"));
		assertEquals("EN", json.getString("lang"));
		assertEquals("XXXXXX", json.getJSONObject("caller").getString("Ani"));
		assertEquals("XXXXXX", json.getJSONArray("calls").getJSONArray(0).getJSONObject(0).getString("ani"));
	}
}
