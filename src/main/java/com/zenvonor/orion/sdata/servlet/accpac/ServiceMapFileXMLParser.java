/*
 * Parses a service map XML document, given as a path string or as a File, into a ServiceMap
 * through the shared JiBXParser.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.orion.sdata.servlet.JiBXParser;

import java.io.File;

public class ServiceMapFileXMLParser extends JiBXParser {

    public static ServiceMap parse(String xmlFile) {
        return (ServiceMap) JiBXParser.parse(xmlFile, ServiceMap.class);
    }
    
    public static ServiceMap parse(File xmlFile) {
        return (ServiceMap) JiBXParser.parse(xmlFile, ServiceMap.class);
    }
}
