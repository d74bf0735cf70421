package com.jaldaza.xml.parser;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;

/**
 * XmlParser will parse the xml file and store its details in a java bean object of the given type.
 * 
 * @param <T>
 */
public class XmlParser<T> {

	private String xmlPath;
	
	private Class<T> clazz;

	/**
	 * @param path the xml file path
	 * @param clazz the bean class to unmarshal to
	 */
	public XmlParser(String path,Class<T> clazz) {
		this.xmlPath = path;
		this.clazz = clazz;
	}
	
	/**
	 * @return the unmarshalled bean, or null if parsing fails
	 */
	public T getDetails() {
		   JAXBContext jaxbContext = null;
		   Unmarshaller jaxbUnmarshaller = null;
		   T reader = null;
		   try {
		       // A new JAXB context is built on every call.
		       jaxbContext = JAXBContext.newInstance(clazz);
		       jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		       /** DTDs and external entities are disabled while reading the file */
		       XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		       inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		       inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		       // The file is read through this configured StAX reader rather than unmarshal(File),
		       // so the settings above apply to it.
		       XMLStreamReader xmlReader = inputFactory.createXMLStreamReader(new StreamSource(new File(xmlPath)));
		       // Because of erasure the cast to T is not checked here. A root element of another
		       // type fails later, at the caller.
		       reader = (T) jaxbUnmarshaller.unmarshal(xmlReader);
		   } catch (JAXBException e) {
		       e.printStackTrace();
		   } catch (XMLStreamException e) {
		       e.printStackTrace();
		   }
		   // Null after a JAXB or stream error. Other runtime exceptions propagate.
		   return reader;
		}
}
