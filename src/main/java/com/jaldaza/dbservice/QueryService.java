package com.jaldaza.dbservice;

import com.jaldaza.connection.DatabaseConnection;
import com.jaldaza.xml.beans.DBConfig;
import com.jaldaza.xml.beans.QueryInfo;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one statement read from the configured query file and turns its outcome into a JSON
 * response. Every failure is reported as a responseStatus of failure instead of being thrown.
 */
public class QueryService
{

	/*
	 * Initialize the logger using Log4j 
	 */
	private static Logger logger=Logger.getLogger("dbLogger");

	/**
	 * @param jRequestObject -  request from client and convert it to JSONObject type
	 * @return - returns response to client
	 */
	public static JSONObject queryService(JSONObject jRequestObject,Map<String ,DBConfig> DbMap,QueryInfo queryInfo)
	{
			JSONObject jResponseObject=new JSONObject();
			Connection connection=null;
			String toCallAtlDB=null;
			ResultSet resultSet = null;
		    PreparedStatement stmt=null;
		try
		{
			
			// When the request has no toCallBKPDB key, "yes" is passed to the connection lookup.
			if((jRequestObject.has("toCallBKPDB")))
			{
				 toCallAtlDB = jRequestObject.getString("toCallBKPDB");
			}
			else
			{
				 toCallAtlDB="yes";
		    }
			
			/*
		     * create database connection
		     */
			DBConfig DBConf = DbMap.get(queryInfo.getResourceReferenceName());
			try {
				connection=DatabaseConnection.getConntion(DBConf,queryInfo,toCallAtlDB);
			} catch (SQLException e) {
				logger.error("["+queryInfo.getName() + "] SQLException : ",e);
				String sqlExceptionMessage = e.getMessage();
				// A connection failure whose message contains "timed out" or "time out" is
				// reported as errorType timeout. Any other connection failure is reported as
				// connectionerror.
				if(sqlExceptionMessage.contains("timed out")||sqlExceptionMessage.contains("time out"))
					jResponseObject.put("errorType", "timeout");
				else
				jResponseObject.put("errorType", "connectionerror");
				jResponseObject.put("responseStatus", "failure");
				jResponseObject.put("errorMessage", sqlExceptionMessage);
				jResponseObject.put("errorCode", e.getErrorCode());
				return jResponseObject;
			}
			
			String sqlFilePath = null;
			String tempQueryPath = DBConf.getQueryFileLoc();
			if(tempQueryPath==null ||tempQueryPath.isEmpty()){
				throw new RuntimeException("'QUERYFILEFOLDER' element value is not configured, kindly check the transaction.xml file");
			}
			String tempQueryFileName = queryInfo.getSqlFile();
			// Joins folder and file name with exactly one separator. For example, "/q" with
			// "a.sql" gives "/q/a.sql", and "/q/" with "/a.sql" also gives "/q/a.sql".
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
		 
			String spQuery = DatabaseConnection.getQuery(sqlFilePath,queryInfo.getName());
			// Gives the number of request keys bound as parameters, request1 up to requestN. A
			// value that is not a number fails here and is reported as errorType error.
			int requestOrder=Integer.parseInt(queryInfo.getRequestInput());

	        /*
	         * Execute the query and return the json response
	         */
	        if("GetSkillset".equals(queryInfo.getName()))
	        {
	        	requestOrder = requestOrder-1;
	        	String [] spQuerys = spQuery.split(" ");
	        	String quote = connection.getMetaData().getIdentifierQuoteString();
	        	// Replaces the second space-separated token of the query with a quoted,
	        	// comma-separated list built from request1. Embedded quote characters are doubled,
	        	// so with a double quote, "a , b" becomes "a","b".
	        	spQuerys[1] = quote + jRequestObject.getString("request1").replace(quote, quote + quote).replaceAll("\\s*,\\s*", quote + "," + quote) + quote;
	        	spQuery ="";
        		// Rebuilds the query by joining the tokens with single spaces.
        		for(int i=0;i<spQuerys.length ;i++)
        		{
        			spQuery = spQuery + spQuerys[i] + " ";
        		}
        		spQuery.trim();
        		stmt = connection.prepareStatement(spQuery);
        		Object obj = jRequestObject.get("request2");
        		// In this branch only request2 is bound, at parameter position 1.
        		stmt = valueType(stmt,obj,1,queryInfo.getName());
        		resultSet = stmt.executeQuery();
			}
	        else
	        {
	        	stmt = connection.prepareStatement(spQuery);
	        	resultSet = queryCall(jRequestObject,connection,spQuery,requestOrder,queryInfo.getName(),stmt);
	        }
	        logger.debug("Query:"+spQuery);
	        if(resultSet != null) 
			{
				// A result set with no rows is reported as a failure with errorType
				// emptyresultset, not as an empty success.
				if(!(resultSet.isBeforeFirst()))
				{
					logger.debug("result set is Empty .. ");
					jResponseObject.put("responseStatus", "failure");
					jResponseObject.put("errorType", "emptyresultset");
					jResponseObject.put("errorMessage", "");
					return jResponseObject;
				}
				else
				{
					ArrayList<ArrayList<Object>> responseArr=queryResponseArray(resultSet,queryInfo.getName());
					jResponseObject=responseJson(responseArr,queryInfo.getName());
				}
			}
	        else
	        {
	        	// No result set means the statement produced an update count. That case counts as
	        	// success, with no response keys.
	        	jResponseObject.put("responseStatus", "success");        	
	        }

			
		}
		 catch (Exception e) 
		{
			logger.error("["+queryInfo.getName() + "] Exception : ",e);
			try
			{
	        	jResponseObject.put("responseStatus", "failure");        	
	        	jResponseObject.put("errorType", "error");
	        	jResponseObject.put("errorMessage", e.getMessage());
			}
			catch (JSONException e1) 
			{
				logger.error("["+queryInfo.getName() + "] JSONException : ",e1);
			}
		}
		finally
		{
			try 
			{
				// Closes the result set, then the statement, then the connection.
				if (resultSet != null)
				{
					resultSet.close();
					resultSet = null;
				}
				if (stmt != null)
				{
					stmt.close();
					stmt=null;
				}
				if (connection != null)
				{
					connection.close();
					connection=null;
				}
			} 
			catch (SQLException e) 
			{
				logger.error("["+queryInfo.getName() + "] SQLException : ",e);
			}

		}		
		 return jResponseObject;
		
	}
	
	/**
	 * @param jRequestObject - client request, extracted from the request
	 * @param connection - java.sql.connection, physical connection to the database.
	 * @param spQuery - query is like SELECT * FROM TABLENAME
	 * @param requestOrder - number of request will have on client request
	 * @param transName - Transaction name.
	 * @param stmt - the statement prepared from spQuery
	 * @return - result set of the query, or null when the query returns no result set
	 * @throws SQLException
	 * @throws JSONException
	 */
	private static ResultSet queryCall(JSONObject jRequestObject, Connection connection, String spQuery,
			int requestOrder,String transName, PreparedStatement stmt) throws SQLException, JSONException,RuntimeException
	{
		Object value=null;
		int pos=1;
		ResultSet resultSet = null;
		String requestKey="request";
		String temp=null;
		// Parameters are bound only when the query text contains a question mark. Value requestN
		// goes to position N.
		if(spQuery.contains("?"))
		{
			for (int i = 0; i < requestOrder; i++) 
			{
				temp=requestKey+pos;
				value=jRequestObject.get(temp);
				stmt = valueType(stmt, value, pos, transName);
				pos++;
			}
		}
		// The JDBC timeout is given in seconds, so each statement is limited to 1 second.
		stmt.setQueryTimeout(1); //to make sure 1 sec query time out.
		// execute returns true only when the first result is a result set.
		boolean status = stmt.execute();
		if(status){
			resultSet=stmt.getResultSet();
		}
		
		return resultSet;
	}

	/**
	 * @param stmt - form the request input
	 * @param value - Single value in the request 
	 * @param pos - order number
	 * @param transName - Transaction name.
	 * @return - return PrepareStatement
	 * @throws SQLException
	 * @throws RuntimeException
	 */
	private static PreparedStatement valueType(PreparedStatement stmt, Object value,int pos,String transName) throws SQLException,RuntimeException
	{
		
		// Maps the Java type that the JSON parser produced onto the matching JDBC setter.
		if (value instanceof Integer)
		{
			stmt.setInt(pos,(Integer) value);
			} 
		else if (value instanceof String)
		{
			stmt.setString(pos,(String) value);
		} 
		else if (value instanceof Long)
		{
			stmt.setLong(pos,(Long) value);
		} 
		else if (value instanceof Float)
		{
			stmt.setFloat(pos,(Float) value);
		} 
		else if (value instanceof Double)
		{
			stmt.setDouble(pos,(Double) value);
		} 
		else if (value instanceof Date) 
		{
			stmt.setTimestamp(pos,new Timestamp(((Date) value).getTime()));
		} 
		else if (value instanceof Boolean) 
		{
			stmt.setBoolean(pos,(Boolean) value);
		} 
		else if(value == null || value == JSONObject.NULL)
		{
			stmt.setNull(pos, Types.NULL);
		}
		else
		{
			// Nested objects, arrays and other number types are rejected.
			throw new RuntimeException("this object is unknown type: "	+ value);
	    }
		return stmt;
	}

	/**
	 * @param resultSet - ReSultSet will get after the execution of the query
	 * @param transName - Transaction name.
	 * @return - return arrayList of array values
	 * @throws SQLException
	 * @throws RuntimeException
	 */
	static ArrayList<ArrayList<Object>> queryResponseArray(
			ResultSet resultSet,String transName) throws SQLException,RuntimeException 
	{
		int i=1,columnCount=0;
		ArrayList<Object> tempArr=null;
		ArrayList<ArrayList<Object>> responseArr=new ArrayList<ArrayList<Object>>();
		while (resultSet.next())
		{
                    // The variable i stays 1, so this check only rejects a result with zero
                    // columns.
                    columnCount = resultSet.getMetaData().getColumnCount();
                    if(i>columnCount)
                    {
                    	throw new RuntimeException("column count below 1 please check the table, ColumnCount: "+columnCount);
                    }
                    // Each row becomes one list of column values. JDBC columns are numbered from
                    // 1.
                    tempArr=new ArrayList<Object>();
                    int j=1;
                    while (j <= columnCount) 
                    {
                        tempArr.add(resultSet.getObject(j++));
                   }
                    responseArr.add(tempArr);
        }
		return responseArr;
	
	}

	/**
	 * @param responseArr - Request arrayList will come from the above method responseArr
	 * @param transName - Transaction name.
	 * @return - returns json response 
	 * @throws JSONException
	 * @throws RuntimeException
	 */
	static JSONObject responseJson(ArrayList<ArrayList<Object>> responseArr,
			String transName) throws  JSONException, RuntimeException 
	{
		String prefix="response";
		String temp=null;
		int size=0,totalResArrSize;
		ArrayList<Object> tempArr=null;
		ArrayList<Object> responseArray = null;
		int i=1;
		JSONObject response = new JSONObject();
		// Transposes rows into columns: responseN holds column N from every row. Rows
		// [[1,"a"],[2,"b"]] give response1 [1,2] and response2 ["a","b"]. The column count comes
		// from the first row.
		if(size<responseArr.size())
		{
			tempArr=responseArr.get(0);
			totalResArrSize=tempArr.size();
			for (int p=0; p<totalResArrSize ;p++) 
			{
				responseArray=new ArrayList<Object>();
				temp=prefix+i;
				i++;
				for (int q=0; q<responseArr.size(); q++) 
				{
					tempArr=responseArr.get(q);
					responseArray.add(tempArr.get(p));
				}
				response.put(temp, responseArray);
			}
		}
		response.put("responseStatus", "success");
		return response;
		
	}

}
