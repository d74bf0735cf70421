package com.jaldaza.logger;

import java.io.BufferedReader;
import java.io.FileReader;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * LoggerConfigure is to configure the log properties like setPattern,level,name,filename,filesize etc.,
 */
public class LoggerConfigure {
	
	/**
	 * to configure the logger level,filename and filesize based on properties it will add headerInfo in logger file
	 * while it is creating
	 * @param taskName
	 * @param filename
	 * @param fileSize
	 * @param level
	 */
	public static void loggerConfiguration(String taskName,String filename,String fileSize,String level){
		try {

			// This is the logger named "dbLogger", not log4j's root logger. The name is fixed, so
			// every call configures the same logger.
			Logger rootLogger = Logger.getLogger("dbLogger");
			
			RollingFileAppender fileAppender = null;
			
			// A null or unrecognised level string falls back to ALL.
			Level l = Level.ALL;
			
			/** Setting the specified log levels for the logger */
			if("ALL".equalsIgnoreCase(level)){
				l = Level.ALL;
			}else if("DEBUG".equalsIgnoreCase(level)){
				l = Level.DEBUG;
			}else if("INFO".equalsIgnoreCase(level)){
				l = Level.INFO;
			}else if("WARN".equalsIgnoreCase(level)){
				l = Level.WARN;
			}else if("ERROR".equalsIgnoreCase(level)){
				l = Level.ERROR;
			}
			
			
			/** Setting the Pattern for Logger files */
			PatternLayout layout = new PatternLayout();
			String conversionPattern = "[%-4p] %d [%c.%M:%L] %x - %m%n";
			layout.setConversionPattern(conversionPattern);
			
			
			/** creating the rolling file appender for the logger */
			if(rootLogger.getAppender(filename)!=null){
				fileAppender = (RollingFileAppender)rootLogger.getAppender(filename);
			}else{
				// Dropping every other appender leaves this logger writing to one file only.
				rootLogger.removeAllAppenders();
				fileAppender = new RollingFileAppender(); 
				fileAppender.setFile(filename);
				fileAppender.setMaxFileSize(fileSize);
				fileAppender.setLayout(layout);
				fileAppender.setName(filename);
				fileAppender.setThreshold(l);
				fileAppender.setAppend(true);
				// The file must be opened here so that it exists when it is read below.
				fileAppender.activateOptions();
			}
			
			rootLogger.setLevel(l);
			
			rootLogger.addAppender(fileAppender);
			
			// Keeps these events out of the root logger's appenders.
			rootLogger.setAdditivity(false);
			
			/** Invoking the Header details in logger */
			BufferedReader br = new BufferedReader(new FileReader(fileAppender.getFile()));
			String read = br.readLine();
			// The header goes only into an empty file. It is logged at DEBUG, so a level of INFO
			// or higher filters it out.
			if(read==null){
				rootLogger.debug("------------------------------------------------------------------");
				rootLogger.debug("Header Details ");
				rootLogger.debug("------------------------------------------------------------------");
				rootLogger.debug("Acme - DBConnector : "+taskName);
				rootLogger.debug("------------------------------------------------------------------");
			}
			br.close();
			br = null;
			
		} catch (Exception e) {
			// Errors are only printed. If one happens after the appenders were removed, the logger
			// is left with no file.
			e.printStackTrace();
		}
	}
	
}
