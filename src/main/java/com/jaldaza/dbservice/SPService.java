/*
 * Runs a configured stored procedure and turns its output into a JSON response. spService finds
 * the DBConfig by the procedure's resource reference name, opens a connection, builds the SQL file
 * path and reads the call text from it. It then binds parameters from the comma-separated request
 * order and takes one of two paths on ReturnCursor: with "no", OUT values are read as scalars;
 * with "yes", OUT parameters are read as result sets and passed to QueryService.responseJson and
 * queryResponseArray. Any failure becomes a "failure" response, and the statement and connection
 * are closed in the finally block.
 */
package com.jaldaza.dbservice;

import com.jaldaza.connection.DatabaseConnection;
import com.jaldaza.xml.beans.DBConfig;
import com.jaldaza.xml.beans.ProcedureInfo;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class SPService 
{

	public static JSONObject spService(JSONObject jRequestObject,Map<String ,DBConfig> DbMap, ProcedureInfo spInfo) 
	{
		
	    final String delimiter = ",";
		CallableStatement cstmt = null;
		JSONObject jResponse = new JSONObject();
		String transName=null;
		String toCallAtlDB = null;
		Connection connection = null;
		DBConfig DBConf = null;
		try {
			
			// When the key is absent the flag defaults to "yes" before it is handed to
			// getConntion.
			if((jRequestObject.has("toCallBKPDB")))
			{
				 toCallAtlDB = jRequestObject.getString("toCallBKPDB");
			}
			else
			{
				 toCallAtlDB="yes";
		    }
			// A missing transName throws JSONException, which the outer catch turns into an
			// "error" failure response before any connection is opened.
			transName = jRequestObject.getString("transName");
			try
			{
				DBConf = DbMap.get(spInfo.getResourceReferenceName());
				connection=DatabaseConnection.getConntion(DBConf, spInfo,toCallAtlDB);
			} catch (SQLException e)
			{
				logger.error("["+spInfo.getProc_Name() + "] SQLException : ",e);
				String sqlExceptionMessage = e.getMessage();
				// Connection errors return early with errorType "timeout" when the message
				// mentions a time out, otherwise "connectionerror", plus the driver's error code.
				if(sqlExceptionMessage.contains("timed out")||sqlExceptionMessage.contains("time out"))
				jResponse.put("errorType", "timeout");
				else
				jResponse.put("errorType", "connectionerror");
				jResponse.put("responseStatus", "failure");
				jResponse.put("errorMessage", sqlExceptionMessage);
				jResponse.put("errorCode", e.getErrorCode());
				return jResponse;
			}
			
			String sqlFilePath = null;
			String tempQueryPath = DBConf.getQueryFileLoc();
			if(tempQueryPath==null ||tempQueryPath.isEmpty()){
				throw new RuntimeException("'QUERYFILEFOLDER' element value is not configured, kindly check the transaction.xml file");
			}
			String tempQueryFileName = spInfo.getSqlFile();
			// Exactly one separator is kept between folder and file: "/q" with "p.sql" and "/q/"
			// with "/p.sql" both give "/q/p.sql", and when only one side has a separator the two
			// are simply joined.
			if((!tempQueryPath.endsWith(File.separator)) && (!tempQueryFileName.startsWith(File.separator)))
			{
				sqlFilePath = tempQueryPath +File.separator+ tempQueryFileName;
			}
			else if((tempQueryPath.endsWith(File.separator)) && tempQueryFileName.startsWith(File.separator))
			{
				tempQueryFileName = tempQueryFileName.substring(1);
				sqlFilePath = tempQueryPath + tempQueryFileName;
			}
			else
			{
				sqlFilePath = tempQueryPath + tempQueryFileName; 
			}
			
			/*
			 * Read query from the file using statement name and return query
			 */
		 
	
			String spQuery = DatabaseConnection.getQuery(sqlFilePath, spInfo.getProc_Name());
			// For example "IN,IN,OUT" gives three slots, and slot i is parameter index i+1; tokens
			// are not trimmed, so " OUT" matches neither IN nor OUT and the statement builders
			// throw.
			String[] requestOrder = spInfo.getRequestOrder().split(delimiter);
			String cursor = spInfo.getProc_ReturnCursor();
			if(("no").equalsIgnoreCase(cursor))
			{
				cstmt = getNoCursorCalableStatement(jRequestObject,connection, spQuery,requestOrder, transName);
				boolean status = cstmt.execute();
				JSONArray jArrResponse=null;
				if (spInfo.getProc_RequestOutput().equals("0")||spInfo.getProc_RequestOutput().isEmpty()) 
				{
					// Success is set only when execute reports no result set; if it returns true,
					// jResponse is returned empty.
					if(!status)
					jResponse.put("responseStatus", "success");
				}
				else
				{
					jArrResponse = noCursorResponse(cstmt,requestOrder, transName);
					jResponse = nocursorJsonResponse(jArrResponse,transName);
				}
			}
			else if(("yes").equalsIgnoreCase(cursor))
			{
				cstmt = getYesCursorCalableStatement(jRequestObject,connection, spQuery,requestOrder, transName);
				cstmt.execute();
				// Each OUT slot's cursor is converted into a new response, so when several OUT
				// slots exist the last one replaces the earlier ones.
				for (int i = 0; i < requestOrder.length; i++)
				{
					if("OUT".equalsIgnoreCase(requestOrder[i]))
					{
						ResultSet resultSet = (ResultSet) cstmt.getObject(i+1);
						jResponse = QueryService.responseJson(QueryService.queryResponseArray(resultSet, transName), transName);
					}
				}
			}
			else
			{
				throw new RuntimeException("cursor configuration is not correct, kindly check "+cursor);
			}		
	
		} 
		catch (Exception e) 
		{
			logger.error("["+spInfo.getProc_Name() + "] Exception : ",e);
			try
			{
				jResponse.put("responseStatus", "failure");
				jResponse.put("errorType", "error");
				jResponse.put("errorMessage", e.getMessage());
			} 
			catch (JSONException e1)
			{
				logger.error("["+spInfo.getProc_Name() + "] JSONException : ",e1);
			}
			
		}
		finally
		{
			try 
			{
				// This runs on the early connection-error return as well, closing the statement
				// before the connection.
				if (cstmt != null) 
				{
					cstmt.close();
				}
				if (connection != null) 
				{
					connection.close();
				}
			} 
			catch (SQLException e) 
			{
				logger.error("["+spInfo.getProc_Name() + "] SQLException ",e);
			}
		}
		return jResponse;
	}
	/**
	 * Being static, the logger is initialized when the class loads, before spService can use it.
	 */
	private static Logger logger = Logger.getLogger("dbLogger");
	/*
	 * Collect the OUT parameter values of the executed statement as strings
	 */
	private static JSONArray noCursorResponse(
			CallableStatement cstmt, String[] requestOrder,String transName) throws SQLException 
	{
		JSONArray jResponseArray=new JSONArray();
		// j follows the 1-based parameter index and also advances on IN slots, so each OUT value
		// is read from its real position.
		int j=1;
		for (int i = 0; i < requestOrder.length; i++) 
		{
			if("OUT".equalsIgnoreCase(requestOrder[i]))
			{
				// Values are added in OUT order as strings: null becomes JSONObject.NULL, and a
				// value whose class name contains none of String, Integer, Long or Double adds no
				// entry.
				if(cstmt.getObject(j) == null)
					jResponseArray.put(JSONObject.NULL);
				else if(cstmt.getObject(j).getClass().toString().contains("String"))
					jResponseArray.put(cstmt.getString(j));
				else if(cstmt.getObject(j).getClass().toString().contains("Integer"))
					jResponseArray.put(Integer.toString(cstmt.getInt(j)));
				else if(cstmt.getObject(j).getClass().toString().contains("Long"))
					jResponseArray.put(Long.toString(cstmt.getLong(j)));
				else if(cstmt.getObject(j).getClass().toString().contains("Double"))
					jResponseArray.put(Double.toString(cstmt.getDouble(j)));
			}
			j++;
		}
		return jResponseArray;
	}
	/*
	 * Set the values to the CallableStatement 
	 */
	private static CallableStatement getNoCursorCalableStatement(
			JSONObject jRequestObject, Connection connection, String spQuery,
			String[] requestOrder,String transname)
			throws SQLException, JSONException {
		String requestKey = "request";
		CallableStatement callable = null;
		String requestValue = null;
		String temp =null;
		callable = connection.prepareCall(spQuery);
		int j=1;
		for (int i = 0; i < requestOrder.length; i++) {
				// An IN slot reads key "request"+j, where j is the parameter position and not a
				// count of IN slots; with "OUT,IN" the only input comes from "request2".
				if("IN".equalsIgnoreCase(requestOrder[i]))
				{
					temp = requestKey+j;
					requestValue = jRequestObject.getString(temp.trim());
					callable.setString(j,requestValue);
				}
				else if("OUT".equalsIgnoreCase(requestOrder[i]))
				{
					// Every scalar OUT parameter is registered as VARCHAR.
					callable.registerOutParameter(j, Types.VARCHAR);
				}
				else
					throw new RuntimeException("<REQUESTORDER> element configured value is not correct "+requestOrder[i]);
				j++;
		}
		  return callable;
	}
	
	private static CallableStatement getYesCursorCalableStatement(
			JSONObject jRequestObject, Connection connection, String spQuery,
			String[] requestOrder,String transname)
			throws SQLException, JSONException {
		
		String requestKey = "request";
		CallableStatement callable = null;
		String requestValue = null;
		String temp =null;
		int j=1;
		callable = connection.prepareCall(spQuery);
		for (int i = 0; i < requestOrder.length; i++) {
			
				if("IN".equalsIgnoreCase(requestOrder[i]))
				{
					temp = requestKey+j;
					requestValue = jRequestObject.getString(temp.trim());
					callable.setString(j,requestValue);
				}
				else if("OUT".equalsIgnoreCase(requestOrder[i]))
				{
					// Here OUT slots are registered with numeric type -10, and spService reads
					// them back with getObject cast to ResultSet.
					callable.registerOutParameter(j, 	-10);
				}
				else
					throw new RuntimeException("<REQUESTORDER> element configured value is not correct "+requestOrder[i]);
				j++;
		}
		  return callable;
	}
	private static JSONObject nocursorJsonResponse(JSONArray jResponseArray,
			String transName) {
		
		JSONObject responseJs=new JSONObject();
		
		String response="response";
		String responseKey=null;

		JSONArray jsvalue=null;
		try
		{
			int j=1;
	        for(int i=0;i<jResponseArray.length();i++)
	        {
	        	// Each value sits alone in a one-element array under response1, response2, and so
	        	// on: ["5","ab"] gives {"response1":["5"],"response2":["ab"]}. No responseStatus
	        	// is added here.
	        	responseKey=response+j;
	        	jsvalue = new JSONArray();
	        	jsvalue.put(jResponseArray.get(i));
	        	responseJs.put(responseKey,jsvalue);
	        	j++;
	        }
	        return responseJs;
		}
		catch (JSONException e) 
		{
			// On a JSONException the keys built so far are still returned.
			logger.error("["+transName + "] JSONException : ",e);
		}
		return responseJs;
		
	}
}
