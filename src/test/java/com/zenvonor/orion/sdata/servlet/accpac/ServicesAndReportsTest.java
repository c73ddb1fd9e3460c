/*
 * Exercises service operations, reports and read-only info resources of the ZENDAT company over
 * HTTP. post wraps the fields in a request element inside a named entry and POSTs it to a path
 * under Z. value pulls the text of the first element with a given name by plain string search, and
 * assertHas checks the status and that each fragment appears. Most calls run as ADMIN; the report
 * runs also use CLERK and VIEWER to check access, and the export test opens a session with the
 * sign-on helpers of SignOnAndSystemTest.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.junit.Test;

import com.zenvonor.orion.sdata.TestServer;
import com.zenvonor.orion.sdata.TestServer.Reply;

/** Services, reports and info resources of sageERP on ZENDAT, through the servlet. */
public class ServicesAndReportsTest
{
    private static final String Z = "/sdata/sageERP/accpac/ZENDAT/";
    private static final String ADMIN = "ADMIN:Admin1";

    private static Reply post(String path, String element, String request, String user) throws Exception
    {
        return TestServer.request("POST", Z + path, TestServer.entry(element, "<request>" + request + "</request>"), user);
    }

    private static String value(String body, String name)
    {
        // Only the first occurrence is read, and the opening tag must have no attributes. For
        // "responseURL" the text starts at at + 13, just after the 11 name characters and the two
        // angle brackets. A missing element fails at assertTrue rather than inside substring.
        int at = body.indexOf("<" + name + ">");
        assertTrue(body, at >= 0);
        return body.substring(at + name.length() + 2, body.indexOf("</" + name + ">", at));
    }

    private static void assertHas(Reply reply, int status, String... parts)
    {
        // The body is the assertion message, so a wrong status shows the server's diagnosis.
        assertEquals(reply.body, status, reply.status);
        for (String part : parts)
        {
            assertTrue(part + " in " + reply.body, reply.body.contains(part));
        }
    }

    @Test
    public void serviceListsOperationsWithSchemaAndTemplate() throws Exception
    {
        assertHas(TestServer.get(Z + "customers/$service", ADMIN), 200, "$service/customerList</id>",
                "$service/customerReport</id>", "$service/companyInfo</id>", "$service/licenseStatus</id>");
        assertHas(TestServer.get(Z + "customers/$service/customerReport/$schema", ADMIN), 200,
                "name=\"reportOutput\"", "value=\"ZDCUSTS.RPT\"", "name=\"responseURL\"");
        assertHas(TestServer.get(Z + "orders/$service/lineStatistics/$template", ADMIN), 200,
                "<orderLineStatistics", "<FROMORD");
    }

    @Test
    public void companyInfo() throws Exception
    {
        Reply reply = post("customers/$service/companyInfo", "customerCompanyInfo", "", ADMIN);
        assertHas(reply, 200, "<CompanyName>Zen Demo Trading Ltd.</CompanyName>", "<HomeCurrency>CAD</HomeCurrency>",
                "<MultiCurrency>true</MultiCurrency>");
    }

    /**
     * Selects orders SO0001 through SO0002. The statistics, asynchronous and register runs reuse
     * it, so their totals come from the same orders.
     */
    private static final String RANGE = "<FROMORD>SO0001</FROMORD><TOORD>SO0002</TOORD>";

    @Test
    public void processViewReturnsItsResults() throws Exception
    {
        Reply reply = post("orders/$service/lineStatistics", "orderLineStatistics", RANGE, ADMIN);
        // Across the two orders there are 3 lines, with a quantity total of 39.00 and an amount of
        // 4405.50.
        assertHas(reply, 200, "<LINES>3</LINES>", "<QTYTOTAL>39.00</QTYTOTAL>", "<AMOUNT>4405.50</AMOUNT>");
    }

    @Test
    public void asynchronousRunIsPolledAndCancelled() throws Exception
    {
        // A random trackingID keeps this run apart from any other run. The first answer is a 202
        // that carries tracking and progress elements instead of the result.
        String path = "orders/$service/lineStatistics?trackingID=" + UUID.randomUUID();
        Reply started = post(path, "orderLineStatistics", RANGE, ADMIN);
        assertHas(started, 202, "<sdata:tracking", "<sdata:progress>");
        // the tracking URL as given, with the session the container wrote into it
        String tracking = started.header("Location").substring(TestServer.start().length());
        Reply polled = TestServer.get(tracking, ADMIN);
        // Polls every 50 ms while the answer is still 202, stopping after 100 retries (about 5
        // seconds). If the run never finished, the assertion below fails.
        for (int i = 0; polled.status == 202 && i < 100; i++)
        {
            Thread.sleep(50);
            polled = TestServer.get(tracking, ADMIN);
        }
        assertHas(polled, 200, "<LINES>3</LINES>");
        // Deleting the tracking resource removes it, after which the same URL answers 404.
        assertEquals(200, TestServer.request("DELETE", tracking, null, ADMIN).status);
        assertEquals(404, TestServer.get(tracking, ADMIN).status);
    }

    @Test
    public void reportsAreExportedAndServed() throws Exception
    {
        // Each row holds the operation path, the request element, the request fields and the
        // leading text expected in the served file: "%PDF" for PDF output and "{\rtf1" for RTF.
        String[][] runs = {
            {"customers/$service/customerList", "customerCustomerList", "<reportOutput>PDF</reportOutput>", "%PDF"},
            {"customers/$service/customerReport", "customerCustomerReport",
                "<reportFile>ZDCUSTS.RPT</reportFile><reportOutput>RTF</reportOutput><SORTBY>2</SORTBY>", "{\\rtf1"},
            {"orders/$service/lineStatisticsRegister", "orderLineStatisticsRegister",
                RANGE + "<reportOutput>PDF</reportOutput><MINAMT>100</MINAMT>", "%PDF"}};
        for (String[] run : runs)
        {
            // Runs as CLERK. The responseURL must point under the server's /reports/ path, and the
            // file it names is then fetched without credentials.
            String url = value(post(run[0], run[1], run[2], "CLERK:Clerk1").body, "responseURL");
            assertTrue(url, url.startsWith(TestServer.start() + "/reports/"));
            Reply file = TestServer.get(url.substring(TestServer.start().length()), null);
            assertHas(file, 200, run[3]);
        }
        // Without reportOutput, the list report answers with a viewer page URL carrying a report
        // id. VIEWER may not run the report and gets 401.
        Reply preview = post("customers/$service/customerList", "customerCustomerList", "", ADMIN);
        assertTrue(value(preview.body, "responseURL").contains("/ReportViewer.jsp?reportID=ZDCUST01-"));
        Reply denied = post("customers/$service/customerList", "customerCustomerList", "", "VIEWER:Viewer1");
        assertHas(denied, 401, "not authorized to run the report");
    }

    @Test
    public void licenceServerRefuses() throws Exception
    {
        // The service operation and the licensestatus resource agree on STATUS 2 for ZD version
        // 65A; the resource takes both key parts joined by a semicolon.
        Reply service = post("customers/$service/licenseStatus", "customerLicenseStatus",
                "<ID>ZD</ID><VERSION>65A</VERSION>", ADMIN);
        assertHas(service, 200, "<STATUS>2</STATUS>");
        assertHas(TestServer.get(Z + "licensestatus('ZD;65A')", ADMIN), 200, "<ID>ZD</ID><VERSION>65A</VERSION><STATUS>2</STATUS>");
    }

    @Test
    public void fiscalYearsAndPeriods() throws Exception
    {
        assertHas(TestServer.get(Z + "fiscalyear", ADMIN), 200, "<YEAR>2024</YEAR>", "<YEAR>2025</YEAR>", "<YEAR>2026</YEAR>");
        // startIndex counts from 1, so index 2 with count 1 picks the second year, 2025.
        assertHas(TestServer.get(Z + "fiscalyear?startIndex=2&count=1", ADMIN), 200, "<YEAR>2025</YEAR>");
        assertHas(TestServer.get(Z + "fiscalyear('2024')", ADMIN), 200, "<ACTIVE>Inactive</ACTIVE>");
        assertHas(TestServer.get(Z + "fiscalyear('2025')/period('3')", ADMIN), 200,
                "<fiscalperiod ", "<STARTDATE>2025-03-01</STARTDATE><ENDDATE>2025-03-31</ENDDATE>");
        assertEquals(404, TestServer.get(Z + "fiscalyear('2025')/period('13')", ADMIN).status);
        // The fiscalyear schema also declares the nested fiscal period type.
        assertHas(TestServer.get(Z + "fiscalyear/$schema", ADMIN), 200, "name=\"fiscalperiod--type\"");
    }

    @Test
    public void activeApplications() throws Exception
    {
        assertHas(TestServer.get(Z + "activeapplication", ADMIN), 200, "<ID>AS</ID>", "<ID>CS</ID>", "<ID>ZD</ID>");
        assertHas(TestServer.get(Z + "activeapplication('ZD')", ADMIN), 200, "<VERSION>65A</VERSION><DATALEVEL>2</DATALEVEL>");
        assertEquals(404, TestServer.get(Z + "activeapplication('XX')", ADMIN).status);
        assertHas(TestServer.get(Z + "activeapplication/$schema", ADMIN), 200, "name=\"DATALEVEL\"");
    }

    @Test
    public void portletsTheUserMaySee() throws Exception
    {
        // Which portlets are listed depends on the user: CLERK sees the order register portlet,
        // VIEWER sees the customers portlet but not that one.
        assertHas(TestServer.get(Z + "portlets", "CLERK:Clerk1"), 200, "sdata:key=\"welcome\"", "sdata:key=\"zdorderregister\"");
        Reply viewer = TestServer.get(Z + "portlets", "VIEWER:Viewer1");
        assertHas(viewer, 200, "sdata:key=\"zdcustomers\"");
        assertTrue(!viewer.body.contains("zdorderregister"));
        assertHas(TestServer.get(Z + "portlets('zdcustomers')", ADMIN), 200, "<appID>ZD</appID>", "<uiDefVersion>ZD65A</uiDefVersion>");
        assertHas(TestServer.get(Z + "portlets/$schema", ADMIN), 200, "name=\"portlet--type\"");
    }

    @Test
    public void exportResourceServesARegisteredExport() throws Exception
    {
        // The new customer's name holds a comma and double quotes so that the CSV quoting can be
        // checked; the customer is deleted at the end.
        assertEquals(201, TestServer.request("POST", Z + "customers",
                TestServer.entry("customer", "<CUSTNO>C9004</CUSTNO><NAME>Export, \"Test\" Ltd</NAME>"), ADMIN).status);
        // The export needs an open session, so the cookie and session id header from openSession
        // go with the POST, and the answer echoes the session id.
        Reply opened = SignOnAndSystemTest.op("asSessions/$service/openSession", "asSessionsOpenSession",
                SignOnAndSystemTest.open("ADMIN", "Admin1", "ZENDAT", "2026-02-10", "T-E1"), null);
        Reply exported = TestServer.request("POST", Z + "customers/$service/customerExport", TestServer.entry("customerCustomerExport",
                "<request/>"), null, "Cookie", SignOnAndSystemTest.cookie(opened), "X-SAGE-SDATA-ACCPAC-SESSION-ID", "T-E1");
        assertHas(exported, 200, "<sessionID>T-E1</sessionID>");
        String url = value(exported.body, "responseURL");
        // The URL must end in an ExportResource key that is a quoted hex GUID.
        assertTrue(url, url.matches(".*/ZENDAT/ExportResource\\('[-0-9A-F]+'\\)"));
        String path = url.substring(TestServer.start().length());
        // In the CSV, a field containing a comma is wrapped in double quotes, and any quotes
        // inside it are doubled.
        assertHas(TestServer.get(path, ADMIN), 200, "C1001,Northwind Cycles,", "C1004,Alder Office Supply",
                "C9004,\"Export, \"\"Test\"\" Ltd\",");
        // The export is served to ADMIN but refused to CLERK with 401; an unregistered GUID
        // answers 404.
        assertEquals(401, TestServer.get(path, "CLERK:Clerk1").status);
        assertEquals(404, TestServer.get(Z + "ExportResource('" + UUID.randomUUID() + "')", ADMIN).status);
        assertEquals(200, TestServer.request("DELETE", Z + "customers('C9004')", null, ADMIN).status);
    }
}
