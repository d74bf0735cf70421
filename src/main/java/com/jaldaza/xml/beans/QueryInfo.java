package com.jaldaza.xml.beans;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * QueryInfo is the class for query configuration objects which contain query names and its 
 * request parameters details as its attributes based on given name.
 */
@XmlRootElement(name = "QueryInfo")
public class QueryInfo {

	/**
	 * Filled from the "name" attribute of the QueryInfo element.
	 */
	private String name;
	
	/**
	 * Filled from RESOURCEREFERENCE.
	 */
	private String resourceReferenceName;
	
	/**
	 * Filled from REQUESTINPUT as raw text. Nothing here splits or validates it.
	 */
	private String requestInput;
	
	/**
	 * Filled from SQLFILE.
	 */
	private String sqlFile;

	/**
	 * Filled from MASK as one unsplit string. Any element missing from the XML leaves its field
	 * null, since the setters are the only writers.
	 */
	private String maskFields;
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	@XmlAttribute(name = "name")
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the resourceReferenceName
	 */
	public String getResourceReferenceName() {
		return resourceReferenceName;
	}

	/**
	 * @param resourceReferenceName
	 *            the resourceReferenceName to set
	 */
	@XmlElement(name = "RESOURCEREFERENCE")
	public void setResourceReferenceName(String resourceReferenceName) {
		this.resourceReferenceName = resourceReferenceName;
	}

	/**
	 * @return the requestInput
	 */
	public String getRequestInput() {
		return requestInput;
	}

	/**
	 * @param requestInput
	 *            the requestInput to set
	 */
	@XmlElement(name = "REQUESTINPUT")
	public void setRequestInput(String requestInput) {
		this.requestInput = requestInput;
	}
	
	/**
	 * @return the sqlFile
	 */
	public String getSqlFile() {
		return sqlFile;
	}

	/**
	 * @param sqlFile the sqlFile to set
	 */
	@XmlElement(name = "SQLFILE")
	public void setSqlFile(String sqlFile) {
		this.sqlFile = sqlFile;
	}

	
	/**
	 * @return the maskFields
	 */
	public String getMaskFields() {
		return maskFields;
	}

	/**
	 * @param maskFields the maskFields to set
	 */
	@XmlElement(name = "MASK")
	public void setMaskFields(String maskFields) {
		this.maskFields = maskFields;
	}

}
