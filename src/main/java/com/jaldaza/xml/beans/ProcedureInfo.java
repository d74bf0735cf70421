package com.jaldaza.xml.beans;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * ProcedureInfo is the class for prodeure configuration objects which contain stored procedure names and its 
 * request and response parameters details as its attributes based on given name.
 */
@XmlRootElement(name = "ProcedureInfo")
public class ProcedureInfo {

	/**
	 * Filled from the "name" attribute of the ProcedureInfo element.
	 */
	private String proc_Name;
	
	/**
	 * Filled from RESOURCEREFERENCE.
	 */
	private String resourceReferenceName;
	
	/**
	 * Filled from RETURNCURSOR and kept as raw text, not parsed to a flag.
	 */
	private String proc_ReturnCursor;
	
	/**
	 * Filled from REQUESTINPUT as raw text.
	 */
	private String proc_RequestInput;
	
	/**
	 * Filled from REQUESTOUTPUT as raw text.
	 */
	private String proc_RequestOutput;

	/**
	 * Filled from SQLFILE.
	 */
	private String sqlFile;
	
	/**
	 * Filled from REQUESTORDER as raw text. No ordering is applied by this class.
	 */
	private String requestOrder;
	
	/**
	 * Filled from MASK as one unsplit string. Every element absent from the XML leaves its field
	 * null.
	 */
	private String maskFields;
	
	
	/**
	 * @return the proc_Name
	 */
	public String getProc_Name() {
		return proc_Name;
	}
	
	/**
	 * @param proc_Name the proc_Name to set
	 */
	@XmlAttribute(name = "name")
	public void setProc_Name(String proc_Name) {
		this.proc_Name = proc_Name;
	}

	/**
	 * @return the resourceReferenceName
	 */
	public String getResourceReferenceName() {
		return resourceReferenceName;
	}

	/**
	 * @param resourceReferenceName the resourceReferenceName to set
	 */
	@XmlElement(name = "RESOURCEREFERENCE")
	public void setResourceReferenceName(String resourceReferenceName) {
		this.resourceReferenceName = resourceReferenceName;
	}

	/**
	 * @return the proc_ReturnCursor
	 */
	public String getProc_ReturnCursor() {
		return proc_ReturnCursor;
	}

	/**
	 * @param proc_ReturnCursor the proc_ReturnCursor to set
	 */
	@XmlElement(name = "RETURNCURSOR")
	public void setProc_ReturnCursor(String proc_ReturnCursor) {
		this.proc_ReturnCursor = proc_ReturnCursor;
	}

	/**
	 * @return the proc_RequestInput
	 */
	public String getProc_RequestInput() {
		return proc_RequestInput;
	}

	/**
	 * @param proc_RequestInput the proc_RequestInput to set
	 */
	@XmlElement(name = "REQUESTINPUT")
	public void setProc_RequestInput(String proc_RequestInput) {
		this.proc_RequestInput = proc_RequestInput;
	}

	/**
	 * @return the proc_RequestOutput
	 */
	public String getProc_RequestOutput() {
		return proc_RequestOutput;
	}

	/**
	 * @param proc_RequestOutput the proc_RequestOutput to set
	 */
	@XmlElement(name = "REQUESTOUTPUT")
	public void setProc_RequestOutput(String proc_RequestOutput) {
		this.proc_RequestOutput = proc_RequestOutput;
	}

	public String getSqlFile() {
		return sqlFile;
	}

	/**
	 * As for the other properties, the binding sits on the setter, so a renamed setter stops this
	 * element from being read.
	 */
	@XmlElement(name = "SQLFILE")
	public void setSqlFile(String sqlFile) {
		this.sqlFile = sqlFile;
	}

	/**
	 * @return the requestOrder
	 */
	public String getRequestOrder() {
		return requestOrder;
	}

	/**
	 * @param requestOrder the requestOrder to set
	 */
	@XmlElement(name = "REQUESTORDER")
	public void setRequestOrder(String requestOrder) {
		this.requestOrder = requestOrder;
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
