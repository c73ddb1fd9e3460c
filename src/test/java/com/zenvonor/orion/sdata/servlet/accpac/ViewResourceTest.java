/*
 * Exercises view-backed resource kinds of the ZENDAT company over HTTP. It covers feeds with
 * paging, filtering, sorting, selection and included children, as well as single reads, create,
 * update with If-Match, delete, method override, schema and template, a stateful connection and
 * error answers. send prefixes BASE and always passes ADMIN credentials. values joins the text of
 * every occurrence of an element with commas, and most answers are compared in that form. Each
 * write test uses its own customer key, C9001 to C9003.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.zenvonor.orion.sdata.TestServer;
import com.zenvonor.orion.sdata.TestServer.Reply;

/** View resources of sageERP (ViewResourceKind) through the servlet, on the stand-in's data. */
public class ViewResourceTest
{
    private static final String BASE = "/sdata/sageERP/accpac/ZENDAT/";
    private static final String ADMIN = "ADMIN:Admin1";

    private static Reply send(String method, String path, String body, String... headers) throws Exception
    {
        return TestServer.request(method, BASE + path, body, ADMIN, headers);
    }

    private static String customer(String fields)
    {
        return TestServer.entry("customer", fields);
    }

    /** The values of an element, in document order. */
    private static String values(String body, String element)
    {
        StringBuilder b = new StringBuilder();
        // Matches only elements without attributes whose text contains no '<'. Two NAME elements A
        // and B give "A,B", and an absent element gives "".
        Matcher m = Pattern.compile("<" + element + ">([^<]*)</" + element + ">").matcher(body);
        while (m.find())
        {
            b.append(b.length() == 0 ? "" : ",").append(m.group(1));
        }
        return b.toString();
    }

    @Test
    public void feedPagesFiltersSortsSelectsAndReadsTheDetailView() throws Exception
    {
        // Of the four customers below C2000, startIndex 2 with count 2 returns the second and
        // third. select=NAME drops CUSTNO from the payload, while totalResults still counts all
        // four.
        Reply page = send("GET", "customers?where=CUSTNO%20lt%20'C2000'&count=2&startIndex=2&select=NAME", null);
        assertEquals(page.body, 200, page.status);
        assertEquals("Blue Harbour Foods,Cedar Point Hardware", values(page.body, "NAME"));
        assertTrue(page.body, page.body.contains("<opensearch:totalResults>4<") && !page.body.contains("<CUSTNO>"));
        Reply keyed = send("GET", "fiscalcalendars?count=2&select=FSCYEAR", null);
        assertEquals("2024,2025", values(keyed.body, "FSCYEAR"));
        // fiscalcalendars pages by key: the next link continues after the last key shown, 2025,
        // with keyDirection gt, instead of by startIndex.
        assertTrue(keyed.body, keyed.body.contains("startKey=2025&amp;keyDirection=gt&amp;count=2\" rel=\"next\""));
        // Decoded, the clause is STATUS ne 1 and NAME like '%e%', sorted by NAME descending.
        Reply where = send("GET", "customers?where=STATUS%20ne%201%20and%20NAME%20like%20'%25e%25'&orderBy=NAME%20desc", null);
        assertEquals(where.body, "C1003,C1004", values(where.body, "CUSTNO"));
        Reply included = send("GET", "orders?include=lines&count=1", null);
        // include=lines embeds the lines of the single returned order, so their ITEM values appear
        // in the feed.
        assertEquals(included.body, "BIKE-ROAD,HELMET-M", values(included.body, "ITEM"));
        Reply lines = send("GET", "orders('SO0003')/lines?startIndex=2&count=2", null);
        assertEquals(lines.body, "2,3", values(lines.body, "LINENUM"));
        Reply filtered = send("GET", "orders('SO0003')/lines?where=LINENUM%20lt%2009%20and%20ITEM%20ne%20'PUMP-FL'", null);
        assertEquals(filtered.body, "1,2", values(filtered.body, "LINENUM"));
    }

    @Test
    public void getsOneEntryBySimpleAndByTwoPartKey() throws Exception
    {
        Reply one = send("GET", "customers('C1001')", null);
        assertEquals(200, one.status);
        assertTrue(one.body, one.body.contains("<NAME>Northwind Cycles</NAME>") && one.body.contains("<REGION>WEST</REGION>"));
        Reply line = send("GET", "orders('SO0001')/lines('SO0001;2')", null);
        assertEquals(line.body, "HELMET-M", values(line.body, "ITEM"));
        // A two-part key is written with a semicolon between its parts; in the entry id that
        // semicolon is percent-encoded as %3b.
        assertTrue(line.body, line.body.contains("orders('SO0001')/lines('SO0001%3b2')</id>"));
    }

    @Test
    public void postsAnEntryAndADuplicateKeyAnswers409() throws Exception
    {
        String body = customer("<CUSTNO>C9001</CUSTNO><NAME>Posted Test</NAME><REGION>CENTRAL</REGION>"
                + "<REVIEWDATE>2027-01-15</REVIEWDATE>");
        // The first post starts with an XML declaration and the repeat does not. Both bodies are
        // read, and the repeated key answers 409.
        Reply created = send("POST", "customers", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
        assertEquals(created.body, 201, created.status);
        assertEquals("CENTRAL", values(send("GET", "customers('C9001')", null).body, "REGION"));
        Reply again = send("POST", "customers", body);
        assertEquals(again.body, 409, again.status);
        assertTrue(again.body, again.body.contains("already exists"));
    }

    @Test
    public void putHonoursIfMatchAndDeleteRemoves() throws Exception
    {
        send("POST", "customers", customer("<CUSTNO>C9002</CUSTNO><NAME>Put Test</NAME>"));
        // The ETag is read from the entry's http:etag element and then sent as If-Match.
        String eTag = values(send("GET", "customers('C9002')", null).body, "http:etag");
        String change = customer("<NAME>Put Test Renamed</NAME><REGION>EAST</REGION>");
        // The change carries no CUSTNO; the key comes from the URL.
        Reply put = send("PUT", "customers('C9002')", change, "If-Match", eTag);
        assertEquals(put.body, 200, put.status);
        assertTrue(put.body, put.body.contains("<NAME>Put Test Renamed</NAME>") && put.body.contains("<REGION>EAST</REGION>"));
        // The first PUT changed the entry, so the old ETag no longer matches and the server
        // answers 412.
        assertEquals(412, send("PUT", "customers('C9002')", change, "If-Match", eTag).status);
        assertEquals(200, send("DELETE", "customers('C9002')", null).status);
        assertEquals(404, send("GET", "customers('C9002')", null).status);
    }

    @Test
    public void methodOverrideOnPostPutsAndDeletes() throws Exception
    {
        send("POST", "customers", customer("<CUSTNO>C9003</CUSTNO><NAME>Override Test</NAME>"));
        // X-HTTP-Method-Override makes a POST on the entry URL act as a PUT here and as a DELETE
        // below.
        Reply put = send("POST", "customers('C9003')", customer("<NAME>Overridden</NAME>"), "X-HTTP-Method-Override", "PUT");
        assertEquals(put.body, 200, put.status);
        assertEquals("Overridden", values(put.body, "NAME"));
        assertEquals(200, send("POST", "customers('C9003')", null, "X-HTTP-Method-Override", "DELETE").status);
        assertEquals(404, send("GET", "customers('C9003')", null).status);
    }

    @Test
    public void schemaAndTemplateCarryOptionalFieldsAndPresentationLists() throws Exception
    {
        Reply schema = send("GET", "customers/$schema", null);
        assertEquals(schema.body, 200, schema.status);
        assertTrue(schema.body, schema.body.contains("targetNamespace=\"http://schemas.zenvonor.com/sageERP\""));
        // The field annotations and the labelled enumerations are matched as exact text, including
        // attribute order.
        assertTrue(schema.body, schema.body.contains("name=\"REGION\" sme:isMandatory=\"true\" sme:label=\"Sales Region\""));
        assertTrue(schema.body, schema.body.contains("<xs:enumeration sme:label=\"WEST | Western Provinces\" value=\"WEST\"/>"));
        assertTrue(schema.body, schema.body.contains("<xs:enumeration sme:label=\"On Hold\" value=\"2\"/>"));
        Reply template = send("GET", "customers/$template", null);
        assertEquals(template.body, 200, template.status);
        // The template fills in defaults such as STATUS 1 and marks fields without a default, such
        // as VISITS, as nil.
        assertTrue(template.body, template.body.contains("<STATUS>1</STATUS>") && template.body.contains("<VISITS xsi:nil=\"true\"/>"));
    }

    @Test
    public void statefulConnectionEditsCommitsAndEchoesARepeat() throws Exception
    {
        // Opening the connection answers 201 and sets a cookie. Each later request sends that
        // cookie, the connectionID and a rising sequenceNumber.
        Reply connect = send("POST", "customers/$connection?connectionID=vr1&sequenceNumber=1", null);
        assertEquals(connect.body, 201, connect.status);
        List<String> cookies = connect.headers.get("Set-Cookie");
        assertNotNull(cookies);
        String cookie = cookies.get(0).split(";")[0];
        String q = "?connectionID=vr1&sequenceNumber=";
        assertEquals(200, send("GET", "customers('C1004')" + q + "2", null, "Cookie", cookie).status);
        String change = customer("<NAME>Alder Office Supply Co</NAME>");
        // customers(current) addresses the entry last read on the connection, C1004. With
        // commit=false the change is held, so a read outside the connection still sees the old
        // name.
        Reply held = send("PUT", "customers(current)" + q + "3&commit=false", change, "Cookie", cookie);
        assertEquals(held.body, 200, held.status);
        assertEquals("Alder Office Supply", values(send("GET", "customers('C1004')", null).body, "NAME"));
        // Resending sequence 3 with the same body returns the held result with the new name. A
        // different body under the same number answers 400.
        Reply echo = send("PUT", "customers(current)" + q + "3&commit=false", change, "Cookie", cookie);
        assertEquals(echo.body, 200, echo.status);
        assertEquals("Alder Office Supply Co", values(echo.body, "NAME"));
        assertEquals(400, send("PUT", "customers(current)" + q + "3&commit=false", customer(""), "Cookie", cookie).status);
        // Sequence 4 without commit=false commits, and the new name is then visible outside the
        // connection.
        assertEquals(200, send("PUT", "customers(current)" + q + "4", change, "Cookie", cookie).status);
        assertEquals("Alder Office Supply Co", values(send("GET", "customers('C1004')", null).body, "NAME"));
        // Deleting the connection at sequence 5 ends it, so a request on it at sequence 6 answers
        // 404.
        assertEquals(200, send("DELETE", "customers/$connection" + q + "5", null, "Cookie", cookie).status);
        assertEquals(404, send("GET", "customers('C1004')" + q + "6", null, "Cookie", cookie).status);
    }

    @Test
    public void malformedKeyOrWhereAnswers400AndAMissingEntry404() throws Exception
    {
        // A second key part that is not numeric answers 400 with "not a number". An unquoted key
        // and an unbalanced where clause also answer 400, while a missing entry answers 404 with a
        // non-empty body.
        Reply badKey = send("GET", "orders('SO0001')/lines('SO0001;X')", null);
        assertEquals(badKey.body, 400, badKey.status);
        assertTrue(badKey.body, badKey.body.contains("not a number"));
        assertEquals(400, send("GET", "customers(C1001)", null).status);
        Reply badWhere = send("GET", "customers?where=(STATUS%20eq%201", null);
        assertEquals(badWhere.body, 400, badWhere.status);
        assertTrue(badWhere.body, badWhere.body.contains("<sdata:diagnosis>"));
        Reply missing = send("GET", "customers('C9999')", null);
        assertEquals(404, missing.status);
        assertFalse(missing.body.isEmpty());
    }
}
