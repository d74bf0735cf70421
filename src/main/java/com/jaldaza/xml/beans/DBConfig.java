package com.jaldaza.xml.beans;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * DBConfig is a class for creating DB configuration objects which contain DB details as its attributes.
 */
@XmlRootElement(name= "ResourceConfig")
public class DBConfig {

	/**
	 * Filled from the "name" attribute of the ResourceConfig element.
	 */
	private String dbConfigurationElement;
	
	/**
	 * Filled from the QUERYFILELOC child element. XML names are case-sensitive, so "QueryFileLoc"
	 * would not bind.
	 */
	private String queryFileLoc;
	
	/**
	 * Filled from PRMRESOURCENAME. Any element missing from the file leaves its field null.
	 */
	private String prmResourceName;
	
	/**
	 * Filled from BKPRESOURCENAME. It is held as plain text with no check that the resource
	 * exists.
	 */
	private String bkpResourceName;

	
	/**
	 * @return the dbConfigurationElement
	 */
	public String getDBConfigurationElement() {
		return dbConfigurationElement;
	}

	/**
	 * @param dbConfigurationElement the dbConfigurationElement to set
	 */
	@XmlAttribute(name = "name")
	public void setDBConfigurationElement(String dbConfigurationElement) {
		this.dbConfigurationElement = dbConfigurationElement;
	}

	
	/**
	 * @return the queryFileLoc
	 */
	public String getQueryFileLoc() {
		return queryFileLoc;
	}

	/**
	 * @param queryFileLoc the queryFileLoc to set
	 */
	@XmlElement(name = "QUERYFILELOC")
	public void setQueryFileLoc(String queryFileLoc) {
		this.queryFileLoc = queryFileLoc;
	}

	/**
	 * @return the prmResourceName
	 */
	public String getPrmResourceName() {
		return prmResourceName;
	}

	/**
	 * @param prmResourceName the prmResourceName to set
	 */
	@XmlElement(name = "PRMRESOURCENAME")
	public void setPrmResourceName(String prmResourceName) {
		this.prmResourceName = prmResourceName;
	}

	/**
	 * @return the bkpResourceName
	 */
	public String getBkpResourceName() {
		return bkpResourceName;
	}

	/**
	 * @param bkpResourceName the bkpResourceName to set
	 */
	@XmlElement(name = "BKPRESOURCENAME")
	public void setBkpResourceName(String bkpResourceName) {
		this.bkpResourceName = bkpResourceName;
	}
	
}
