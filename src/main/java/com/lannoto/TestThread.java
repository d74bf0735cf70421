/*
 * Runs as a thread that builds one fixed request JSON, sends it through the DBManager given to its
 * constructor and prints the returned JSON.
 */
package com.lannoto;

import com.jaldaza.dbmanager.DBManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TestThread is to test the single thread for db call
 */
public class TestThread extends Thread{
	
	DBManager dbManager = null;
	
	public TestThread(DBManager dbManager){
		this.dbManager = dbManager;
	}
	
	@Override
	public void run(){
		JSONObject json = null;
		// The bound of 1 makes the loop run once; raising it repeats the same request.
		for(int i=0;i<1;i++){
			json = new JSONObject();
			try {
				json.put("transName","CheckLP");
				json.put("transType","QUERY");
				/** Set proper tomcat path to configFilePath */
				json.put("configFilePath","C:/Program Files/Apache Software Foundation/Tomcat 7.0/webapps/SampleIvr_Sit/Config/");
				json.put("request1","5550100000");
				json.put("request2","5550100000");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A null return here would make the print below throw.
			JSONObject js = dbManager.dbService(json);
			System.out.println("response "+js.toString());
		}
	}

}
