package com.jaldaza.xml.beans;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * TransactionList is to store the xml data which is presnted in xml file to java bean class
 */
@XmlRootElement(name = "TransactionList")
public class TransactionList {

	/**
	 * Each repeated ResourceConfig child becomes one entry, in document order.
	 */
	private List<DBConfig> ResourceConfigList;
	
	/**
	 * Each repeated ProcedureInfo child becomes one entry, in document order.
	 */
	private List<ProcedureInfo> procedureInfoList;
	
	/**
	 * Each repeated QueryInfo child becomes one entry. The element names bound on the setters must
	 * match the XML exactly, including case.
	 */
	private List<QueryInfo> queryInfoList;

	/**
	 * @return the ResourceConfigList
	 */
	public List<DBConfig> getResourceConfigList() {
		return ResourceConfigList;
	}

	/**
	 * @param resourceConfigList
	 *            the ResourceConfigList to set
	 */
	@XmlElement(name = "ResourceConfig")
	public void setResourceConfigList(List<DBConfig> resourceConfigList) {
		ResourceConfigList = resourceConfigList;
	}

	/**
	 * @return the procedureInfoList
	 */
	public List<ProcedureInfo> getProcedureInfoList() {
		return procedureInfoList;
	}

	/**
	 * @param procedureInfoList
	 *            the procedureInfoList to set
	 */
	@XmlElement(name = "ProcedureInfo")
	public void setProcedureInfoList(List<ProcedureInfo> procedureInfoList) {
		this.procedureInfoList = procedureInfoList;
	}

	/**
	 * @return the queryInfoList
	 */
	public List<QueryInfo> getQueryInfoList() {
		return queryInfoList;
	}

	/**
	 * @param queryInfoList
	 *            the queryInfoList to set
	 */
	@XmlElement(name = "QueryInfo")
	public void setQueryInfoList(List<QueryInfo> queryInfoList) {
		this.queryInfoList = queryInfoList;
	}
}
