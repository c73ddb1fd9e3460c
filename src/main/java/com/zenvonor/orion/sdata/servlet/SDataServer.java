package com.zenvonor.orion.sdata.servlet;

import javax.servlet.http.HttpServletRequest;

public class SDataServer {
	
	private final String protocol;
	private final String port;
	private final String applicationContext;
	private final String serverName;
	private final String applicationName;
	private final String contractName;
	private final String dataSet;

	public SDataServer(String protocol, String port, String applicationContext,
			String serverName, String applicationName, String contractName,
			String dataSet) {

		// Only the context and the data set may be null; they default to "" and "-" below.
		if (protocol == null || port == null || serverName == null
				|| applicationName == null || contractName == null) {
			throw new NullPointerException("Constructor arguments should not be null except for applicationContext and dataSet");
		}
		this.protocol = protocol;
		this.port = port;
		this.serverName = serverName;
		this.applicationName = applicationName;
		this.contractName = contractName;

		if (applicationContext != null) {
			this.applicationContext = applicationContext;
		} else {
			this.applicationContext = "";
		}
		if (dataSet != null) {
			this.dataSet = dataSet;
		} else {
			this.dataSet = "-";
		}
	}
	
	public SDataServer(HttpServletRequest request) {
		this.protocol = request.getScheme();
		this.serverName = request.getServerName();
		int serverPort = request.getServerPort();
		// A port of 0 is stored as null, so getServerURL leaves out the ":port" part.
		this.port = serverPort == 0 ? null : Integer.toString(serverPort);
		this.applicationContext = request.getContextPath();
		URLParser parser = new URLParser(request);
		this.applicationName = parser.getApplicationName();
		this.contractName = parser.getContractName();
		this.dataSet = parser.getDataSet();
	}
	
	public String getServerURL() {
		final StringBuilder tempStringBuilder = new StringBuilder();
		tempStringBuilder.append(protocol);
		tempStringBuilder.append("://");
		tempStringBuilder.append(serverName);
		if (port != null) {
			tempStringBuilder.append(":" + port);
		}
		// The extra "/" covers a context without a leading slash from the first constructor; a
		// request context path such as "/app" already has one.
		if(!applicationContext.isEmpty() && !applicationContext.startsWith("/")){
			tempStringBuilder.append("/");
		}
		tempStringBuilder.append(applicationContext);
		tempStringBuilder.append("/");
		tempStringBuilder.append("sdata");
		tempStringBuilder.append("/");
		tempStringBuilder.append(applicationName);
		tempStringBuilder.append("/");
		tempStringBuilder.append(contractName);
		tempStringBuilder.append("/");
		// A null data set from the request constructor is written as "-", the same default the
		// first constructor uses.
		tempStringBuilder
				.append(dataSet == null ? "-" : dataSet);
		tempStringBuilder.append("/");
		return tempStringBuilder.toString();
	}

}
