package com.zenvonor.orion.sdata.servlet;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The SData Request processor. Takes an SDataExternalRequest and delivers an
 * SDataResponse.
 */
public interface SDataConversation {

    /**
     * Turns one external request into an SData response. Parse failures are passed up as checked
     * exceptions.
     */
    SDataResponse getResponse(SDataExternalRequest request) throws IOException, ParserConfigurationException, SAXException;
}
