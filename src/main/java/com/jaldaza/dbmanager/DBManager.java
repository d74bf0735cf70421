/*
 * Serves JSON requests that name a transaction and a type, sending "SP" to SPService and "QUERY"
 * to QueryService along with the matching configuration. On the first request, and on each request
 * after a failed load, it reads Transactions.xml from the request's configFilePath. From that file
 * it rebuilds three static maps: resource configurations, procedures by name and queries by name.
 * Once a load succeeds, a static flag is set and configFilePath is no longer read. Request and
 * response are logged only as masked copies, and errors are logged and yield a null response
 * instead of being thrown.
 */
package com.jaldaza.dbmanager;

import com.jaldaza.dbservice.QueryService;
import com.jaldaza.dbservice.SPService;
import com.jaldaza.masking.JsonMasking;
import com.jaldaza.xml.beans.DBConfig;
import com.jaldaza.xml.beans.ProcedureInfo;
import com.jaldaza.xml.beans.QueryInfo;
import com.jaldaza.xml.beans.TransactionList;
import com.jaldaza.xml.parser.XmlParser;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class DBManager {

	/**
	 * Shared by every instance; set true only by a successful loadDBConf call made from dbService,
	 * or by setLoadConfig.
	 */
	private static boolean isLoadConfig = false;
	private static final String transactionFile = "Transactions.xml";
	/**
	 * Replaced as a whole by loadDBConf or the setter, and passed whole to both services.
	 */
	private static Map<String, DBConfig> dbConf = new HashMap<String, DBConfig>();
	private static Map<String, ProcedureInfo> procConf = new HashMap<String, ProcedureInfo>();
	private static Map<String, QueryInfo> queryConf = new HashMap<String, QueryInfo>();
	private Logger logger = Logger.getLogger("dbLogger");



	public static boolean isLoadConfig() {
		return isLoadConfig;
	}

	public static void setLoadConfig(boolean isLoadConfig) {
		DBManager.isLoadConfig = isLoadConfig;
	}

	public static Map<String, DBConfig> getDbConf() {
		return dbConf;
	}

	public static void setDbConf(Map<String, DBConfig> dbConf) {
		DBManager.dbConf = dbConf;
	}

	public static Map<String, ProcedureInfo> getProcConf() {
		return procConf;
	}

	public static void setProcConf(Map<String, ProcedureInfo> procConf) {
		DBManager.procConf = procConf;
	}

	public static Map<String, QueryInfo> getQueryConf() {
		return queryConf;
	}

	public static void setQueryConf(Map<String, QueryInfo> queryConf) {
		DBManager.queryConf = queryConf;
	}



	/**
	 * Sample call with a fixed SP request; the directory given must contain Transactions.xml.
	 */
	public static void main(String[] args) throws JSONException {
		DBManager dbManager = new DBManager();
		JSONObject json = new JSONObject();
		json.put("transName", "Procedure_InsertCallInfo");
		json.put("transType", "SP");
		json.put("configFilePath", "D:/demo/xml/");

		JSONObject js = dbManager.dbService(json);
		System.out.println("response "+js);
	}

	/**
	 * Runs the stored procedure or query named in the request.
	 * 
	 * @param requestJson
	 * @return JSONObject
	 */
	public JSONObject dbService(JSONObject requestJson) {
		JSONObject response = null;
		try {
			//loading Transaction XML file
			if (!isLoadConfig) {
				String configFilePath = null;
				// getString throws JSONException when the key is absent, which the catch below
				// logs, so a missing key and an empty value both end with a null response.
				String tempConfigFilePath = requestJson.getString("configFilePath");

				if (tempConfigFilePath == null || tempConfigFilePath.isEmpty()) {
					throw new RuntimeException("kindly check the 'configFilePath' KVP ");
				}

				// Adds a separator only when needed: "/opt/conf" and "/opt/conf/" both give
				// "/opt/conf/Transactions.xml" where the separator is "/".
				if (tempConfigFilePath.endsWith(File.separator)) {
					configFilePath = tempConfigFilePath + transactionFile;
				} else {
					configFilePath = tempConfigFilePath + File.separator + transactionFile;
				}

				// A failed load leaves the flag false, so the next request reads the file again.
				isLoadConfig = loadDBConf(configFilePath);
				logger.debug("Transaction XML file is loaded " + procConf + " " + queryConf);
			}

			String transName = requestJson.getString("transName");
			String transType = requestJson.getString("transType");

			// The type match ignores case, so "sp" or "Query" are accepted, while the transName
			// lookup is exact.
			if ("SP".equalsIgnoreCase(transType)) {
				// An unknown transName yields null here, and the next line then throws a
				// NullPointerException, caught as a RuntimeException so the response stays null; a
				// null mask-field value fails the same way.
				ProcedureInfo procInfo = procConf.get(transName);
				String maskfields = procInfo.getMaskFields();
				// A mask value of "pin,cardNo" becomes the list [pin, cardNo]; spaces around
				// commas stay part of each name.
				List<String> maskFieldInArray = Arrays.asList(maskfields.split(","));

				// Masking works on a reparsed copy, so the requestJson handed to SPService is not
				// the object passed to masking.
				JSONObject reqMaskJson = new JSONObject(requestJson.toString());
				logger.debug("Requests Json: " + JsonMasking.masking(reqMaskJson, maskFieldInArray));
				response = SPService.spService(requestJson, dbConf, procInfo);
				JSONObject maskJson = new JSONObject(response.toString());
				logger.debug("response : " + JsonMasking.masking(maskJson, maskFieldInArray));
			} else if ("QUERY".equalsIgnoreCase(transType)) {

				QueryInfo queryInfo = queryConf.get(transName);
				String maskfields = queryInfo.getMaskFields();
				List<String> maskFieldInArray = Arrays.asList(maskfields.split(","));

				JSONObject reqMaskJson = new JSONObject(requestJson.toString());
				logger.debug("Requests Json: " + JsonMasking.masking(reqMaskJson, maskFieldInArray));
				response = QueryService.queryService(requestJson, dbConf, queryInfo);
				JSONObject maskJson = new JSONObject(response.toString());
				logger.debug("response : " + JsonMasking.masking(maskJson, maskFieldInArray));
			} else {
				throw new RuntimeException("transType did not match, please check it");
			}
		} catch (RuntimeException e) {
			logger.error("RuntimeException : ", e);
		} catch (JSONException e) {
			logger.error("JSONException : ", e);
		}
		return response;
	}

	/**
	 * To load the transaction XML configuration
	 * 
	 * @param configFilePath
	 * @return boolean
	 */
	public boolean loadDBConf(String configFilePath) {
		logger.debug("configFilePath : " + configFilePath);
		try {
			// A relative path is resolved against the process working directory.
			File f = new File(configFilePath);
			String xmlFile = f.getAbsolutePath();
			XmlParser<TransactionList> xmlDetailsReader = new XmlParser<TransactionList>(xmlFile, TransactionList.class);
			TransactionList transactionList = xmlDetailsReader.getDetails();
			// A null result becomes an exception so that it, like any parser exception, is logged
			// below and reported as false.
			if (transactionList == null) {
				throw new RuntimeException("kindly check the transaction XML file " + xmlFile);
			}
			logger.debug("transactionList : " + transactionList);
			// Each builder catches its own runtime errors, so a bad section gives an empty or
			// partial map while the other maps still load.
			dbConf = loadDBMap(transactionList);
			procConf = loadProcMap(transactionList);
			queryConf = loadQueryMap(transactionList);
		} catch (Exception e) {
			logger.error("Exception : ", e);
			return false;
		}
		return true;
	}

	/**
	 * To load Resource Configuration details
	 * 
	 * @param transactionList
	 * @return Map<String,DBConfig>
	 */
	private Map<String, DBConfig> loadDBMap(TransactionList transactionList) {
		Map<String, DBConfig> dbConf = new HashMap<String, DBConfig>();
		try {
			// A null list throws a NullPointerException when the loop starts, caught below, so the
			// result is an empty map.
			List<DBConfig> dbList = transactionList.getResourceConfigList();
			String DBConfigName = null;
			for (DBConfig dbcon : dbList) {
				DBConfigName = dbcon.getDBConfigurationElement();
				// Entries sharing a configuration name overwrite earlier ones, so the last one in
				// the file wins.
				dbConf.put(DBConfigName, dbcon);
			}
		} catch (RuntimeException e) {
			logger.error("RuntimeException : ", e);
		}
		return dbConf;
	}

	/**
	 * To load Procedure configuration details
	 * 
	 * @param transactionList
	 * @return Map<String,ProcedureInfo>
	 */
	private Map<String, ProcedureInfo> loadProcMap(TransactionList transactionList) {
		Map<String, ProcedureInfo> procConf = new HashMap<String, ProcedureInfo>();
		try {
			List<ProcedureInfo> procList = transactionList.getProcedureInfoList();
			if (procList != null && !procList.isEmpty()) {
				String procedureName = null;
				for (ProcedureInfo pc : procList) {
					procedureName = pc.getProc_Name();
					// A duplicate procedure name keeps the last entry, and a null name is stored
					// under the HashMap's null key.
					procConf.put(procedureName, pc);
				}
			}
		} catch (RuntimeException e) {
			logger.error("RuntimeException : ", e);
		}
		return procConf;
	}

	/**
	 * To load Query configuration details
	 * 
	 * @param transactionList
	 * @return Map<String,QueryInfo>
	 */
	private Map<String, QueryInfo> loadQueryMap(TransactionList transactionList) {
		Map<String, QueryInfo> queryConf = new HashMap<String, QueryInfo>();
		try {
			List<QueryInfo> queryList = transactionList.getQueryInfoList();
			logger.debug("queryInfo  "+queryList);
			if (queryList != null && !queryList.isEmpty()) {
				String queryName = null;
				for (QueryInfo qc : queryList) {
					// Same keying as for procedures: the last query with a given name wins.
					queryName = qc.getName();
					queryConf.put(queryName, qc);
				}
			}
		} catch (RuntimeException e) {
			logger.error("RuntimeException : ", e);
		}
		return queryConf;
	}

}
