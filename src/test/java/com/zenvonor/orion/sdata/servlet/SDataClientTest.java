/*
 * Drives the client-side request classes against the running test server: query paging, single
 * reads, schema, template, post, update, delete and the parsing of an error answer. send starts
 * the server and reads its port, adds a Basic Authorization header for ADMIN, then sends through a
 * web conversation bound to the ZENDAT dataset. shortcuts fixes the application and contract used
 * for the Shortcuts resource. The create, update, read and delete steps all work on one record,
 * whose server-assigned key is carried from the post to the final 404 check.
 */
package com.zenvonor.orion.sdata.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Element;

import com.zenvonor.orion.sdata.TestServer;

public class SDataClientTest
{
    private static SDataResponse send(String application, String contract, SDataExternalRequest request) throws Exception
    {
        // Only the port of the base URL from TestServer.start is used; the host is fixed to
        // localhost and the scheme to http.
        String port = String.valueOf(new URL(TestServer.start()).getPort());
        // The header value is "Basic " followed by the Base64 of user:password in UTF-8, set on
        // each request before it is sent.
        request.setHeaderField("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString("ADMIN:Admin1".getBytes(StandardCharsets.UTF_8)));
        return new SDataWebConversation(new SDataServer("http", port, null, "localhost", application, contract, "ZENDAT")).getResponse(request);
    }

    private static SDataResponse shortcuts(SDataExternalRequest request) throws Exception
    {
        return send("swtService", "portal", request);
    }

    private static String field(SDataResponseEntry entry, String name)
    {
        return entry.getPayload().getContentMap().get(name).getValue();
    }

    private static InputStream entry(String fields)
    {
        // Wraps the given field XML in an Atom entry whose payload element is Shortcuts, the body
        // shape that the post and update requests send. The sdata namespace declaration lets the
        // payload element be found under its prefix.
        return new ByteArrayInputStream(("<entry xmlns='http://www.w3.org/2005/Atom' xmlns:sdata='http://schemas.zenvonor.com/sdata/2008/1'>"
                + "<sdata:payload><Shortcuts>" + fields + "</Shortcuts></sdata:payload></entry>").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void clientReadsAndWritesThroughEveryRequestKind() throws Exception
    {
        // The where clause excludes C1001 and count=2 caps the page, so the first entry is C1002
        // and exactly two come back.
        SDataResponseFeed page = send("sageERP", "accpac", new SDataExternalQueryRequest("customers", "where=CUSTNO gt 'C1001'&count=2")).getFeed();
        List<SDataResponseEntry> customers = page.getEntries();
        assertEquals("C1002", field(customers.get(0), "CUSTNO"));
        assertEquals(2, customers.size());
        Element feed = page.createElement(XMLHelper.createDocument(), "", null);
        // The first page covers entries 1 and 2, so the next link starts at index 3 (1 + 2). The
        // ampersand appears escaped in the serialized XML.
        assertTrue(XMLHelper.convertElementToString(feed), XMLHelper.convertElementToString(feed).contains("startIndex=3&amp;count=2\" rel=\"next\""));
        assertEquals("Blue Harbour Foods", field(send("sageERP", "accpac", new SDataExternalGetRequest("customers('C1002')")).getEntry(), "NAME"));
        // An empty resource path reads the level above the resource kinds, which must list at
        // least one entry.
        assertTrue(send("sageERP", "accpac", new SDataExternalGetRequest("")).getFeed().getEntries().size() > 0);

        assertEquals("xs:schema", shortcuts(new SDataExternalSchemaRequest("Shortcuts")).getSchema().getAsElement(XMLHelper.createDocument()).getTagName());
        assertEquals("Shortcuts", shortcuts(new SDataExternalTemplateRequest("Shortcuts", null)).getEntry().getPayload().getName());
        SDataResponse posted = shortcuts(new SDataExternalPostRequest("Shortcuts", entry("<userID>ADMIN</userID><customCaption>Mine</customCaption><portletID>welcome</portletID>"), "application/atom+xml"));
        assertEquals(201, posted.getResponseCode());
        // The server assigns autoid on post; the later requests address the record by it as a
        // quoted key.
        String id = field(posted.getEntry(), "autoid");
        SDataResponse updated = shortcuts(new SDataExternalUpdateRequest("Shortcuts('" + id + "')",
                entry("<autoid>" + id + "</autoid><userID>ADMIN</userID><customCaption>Renamed</customCaption><portletID>welcome</portletID>"), "application/atom+xml"));
        assertEquals("Renamed", field(updated.getEntry(), "customCaption"));
        assertEquals("Renamed", field(shortcuts(new SDataExternalGetRequest("Shortcuts('" + id + "')")).getEntry(), "customCaption"));
        assertEquals(200, shortcuts(new SDataExternalDeleteRequest("Shortcuts('" + id + "')")).getResponseCode());
        // After the delete, the same key answers 404, which shows the record is gone.
        assertEquals(404, shortcuts(new SDataExternalGetRequest("Shortcuts('" + id + "')")).getResponseCode());
    }

    @Test
    public void errorResponseIsParsedIntoItsDiagnosis() throws Exception
    {
        // The entry carries no autoid, so the server cannot tell which record to update; it
        // answers 500 with exactly one diagnosis.
        SDataResponse response = shortcuts(new SDataExternalUpdateRequest("Shortcuts('1')", entry("<customCaption>No key</customCaption>"), "application/atom+xml"));
        assertEquals(500, response.getResponseCode());
        assertTrue(response.isDiagnoses());
        List<SDataDiagnosis> diagnoses = response.getDiagnoses().getErrors();
        assertEquals(1, diagnoses.size());
        // The diagnosis is written into a throwaway element so that its serialized XML can be
        // matched as text.
        Element root = XMLHelper.createDocument().createElement("diagnoses");
        diagnoses.get(0).addToElement(root);
        String diagnosis = XMLHelper.convertElementToString(root);
        assertTrue(diagnosis, diagnosis.contains("<sdata:severity>error</sdata:severity><sdata:sdataCode>ApplicationDiagnosis</sdata:sdataCode>"
                + "<sdata:message>The payload had incomplete key information for updating the resource.</sdata:message>"));
    }
}
