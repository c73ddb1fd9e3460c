/*
 * Covers sign-on and the resource kinds addressed under the "-" dataset segment. That includes
 * Basic credentials, opening, pinging and closing sessions, CRM sessions, login tokens, password
 * changes, service schemas and templates, orgs, and the company and resource kind listings. op,
 * open and cookie are package-visible so that ServicesAndReportsTest opens sessions the same way.
 * A session from openSession is used by sending back the cookie from its reply together with the
 * session id header, until closeSession ends it.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zenvonor.orion.sdata.TestServer;
import com.zenvonor.orion.sdata.TestServer.Reply;

/** Sign-on, the $system resource kinds (asSessions, asUsers, asWhoAmI, orgs) and the listings. */
public class SignOnAndSystemTest
{
    /**
     * The "-" segment stands in the dataset position for resources that belong to no single
     * company.
     */
    private static final String SYS = "/sdata/sageERP/accpac/-/";

    /** POSTs a service operation; fields is the inner XML of its request element. */
    static Reply op(String path, String element, String fields, String cookie) throws Exception
    {
        String body = TestServer.entry(element, "<request>" + fields + "</request>");
        // When a cookie is given it goes as an extra header; otherwise the request carries neither
        // a cookie nor credentials.
        return cookie == null ? TestServer.request("POST", SYS + path, body, null)
                : TestServer.request("POST", SYS + path, body, null, "Cookie", cookie);
    }

    /**
     * Builds the openSession fields in the order dataset, userID, password, sessionDate,
     * sessionID. id is the value that later requests send in the session id header.
     */
    static String open(String user, String password, String dataset, String date, String id)
    {
        return "<dataset>" + dataset + "</dataset><userID>" + user + "</userID><password>" + password
                + "</password><sessionDate>" + date + "</sessionDate><sessionID>" + id + "</sessionID>";
    }

    static String cookie(Reply r)
    {
        // Keeps only the name=value pair before the first semicolon, dropping attributes such as
        // the path.
        return r.header("Set-Cookie").split(";")[0];
    }

    @Test
    public void basicCredentialsSignOnOrAnswer401WithChallenge() throws Exception
    {
        assertEquals(200, TestServer.get("/sdata/sageERP/accpac/ZENDAT", "CLERK:Clerk1").status);
        Reply wrong = TestServer.get("/sdata/sageERP/accpac/ZENDAT", "CLERK:nope");
        assertEquals(401, wrong.status);
        // A failed login answers 401 with a Basic challenge that names the realm.
        assertEquals("Basic realm=\"SageERP\"", wrong.header("WWW-Authenticate"));
        // a user limited to ZENDAT is refused in ZENSUB
        assertEquals(401, TestServer.get("/sdata/sageERP/accpac/ZENSUB", "VIEWER:Viewer1").status);
    }

    @Test
    public void openSessionCarriesTheSessionHeaderUntilClosed() throws Exception
    {
        Reply opened = op("asSessions/$service/openSession", "asSessionsOpenSession",
                open("ADMIN", "Admin1", "ZENDAT", "2026-02-10", "T-S1"), null);
        // A successful open reports the user name, language and dataset name next to each other,
        // in this order.
        assertTrue(opened.body, opened.body.contains("<status>Success</status><userName>System Administrator</userName>"
                + "<language>eng</language><datasetName>Zen Demo Trading Ltd.</datasetName>"));
        String cookie = cookie(opened);
        // The company listing needs both the cookie and the session id header; after closeSession,
        // the same pair answers 401.
        Reply listed = TestServer.request("GET", "/sdata/sageERP/accpac/ZENDAT", null, null, "Cookie", cookie,
                "X-SAGE-SDATA-ACCPAC-SESSION-ID", "T-S1");
        assertEquals(listed.body, 200, listed.status);
        // asWhoAmI takes the session id as its key and reports the user and session date given
        // when the session was opened.
        Reply who = TestServer.request("GET", SYS + "asWhoAmI('T-S1')", null, null, "Cookie", cookie);
        assertTrue(who.body, who.body.contains("<userID>ADMIN</userID><sessionDate>2026-02-10</sessionDate>"));
        assertTrue(op("asSessions/$service/ping", "asSessionsPing", "", cookie).body.contains("<response/>"));
        assertEquals(200, op("asSessions/$service/closeSession", "asSessionsCloseSession", "<sessionID>T-S1</sessionID>", cookie).status);
        Reply closed = TestServer.request("GET", "/sdata/sageERP/accpac/ZENDAT", null, null, "Cookie", cookie,
                "X-SAGE-SDATA-ACCPAC-SESSION-ID", "T-S1");
        assertEquals(401, closed.status);
    }

    @Test
    public void openSessionReportsFiscalPeriodAndLoginStatus() throws Exception
    {
        String path = "asSessions/$service/openSession";
        // Each open uses its own session id. The date 2025-03-15 falls in a locked period in
        // ZENDAT and outside the fiscal calendar in ZENSUB, giving different statuses.
        assertTrue(op(path, "asSessionsOpenSession", open("CLERK", "Clerk1", "ZENDAT", "2025-03-15", "T-S2"), null).body
                .contains("<status>DateInLockedFiscalPeriod</status>"));
        assertTrue(op(path, "asSessionsOpenSession", open("CLERK", "Clerk1", "ZENSUB", "2025-03-15", "T-S3"), null).body
                .contains("<status>DateOutsideFiscalCalendar</status>"));
        Reply wrong = op(path, "asSessionsOpenSession", open("CLERK", "x", "ZENDAT", "2026-02-10", "T-S4"), null);
        // A wrong password still answers with a status element, and the dataset name is sent as
        // nil.
        assertTrue(wrong.body, wrong.body.contains("<status>IncorrectUserOrPassword</status>")
                && wrong.body.contains("<datasetName xsi:nil=\"true\"/>"));
        assertTrue(op(path, "asSessionsOpenSession", open("LOCKED", "Locked1", "ZENDAT", "2026-02-10", "T-S5"), null).body
                .contains("<status>LockedOut</status>"));
        // Leaving out sessionDate is a request error (400) rather than a status, and the message
        // lists the required elements.
        Reply noDate = op(path, "asSessionsOpenSession", "<dataset>ZENDAT</dataset><userID>CLERK</userID><password>Clerk1</password>"
                + "<sessionID>T-S6</sessionID>", null);
        assertEquals(400, noDate.status);
        assertTrue(noDate.body, noDate.body.contains("requires the following elements: dataset, sessionDate, sessionID"));
    }

    @Test
    public void crmSessionIsSharedAcrossHttpSessionsUntilClosed() throws Exception
    {
        String path = "asSessions/$service/openCRMSession";
        // A CRM session needs no cookie: T-C1 is found through asWhoAmI by a request with neither
        // a cookie nor credentials.
        assertTrue(op(path, "asSessionsOpenCRMSession", open("CLERK", "Clerk1", "ZENSUB", "2026-06-01", "T-C1"), null).body
                .contains("<status>Success</status>"));
        assertTrue(TestServer.get(SYS + "asWhoAmI('T-C1')", null).body.contains("<userID>CLERK</userID>"));
        op(path, "asSessionsOpenCRMSession", open("CLERK", "Clerk1", "ZENSUB", "2026-06-01", "T-C2"), null);
        // After T-C2 is closed, the session id header alone answers 401 on ZENSUB.
        assertEquals(200, op("asSessions/$service/closeCRMSession", "asSessionsCloseCRMSession", "<sessionID>T-C2</sessionID>", null).status);
        assertEquals(401, TestServer.request("GET", "/sdata/sageERP/accpac/ZENSUB", null, null,
                "X-SAGE-SDATA-ACCPAC-SESSION-ID", "T-C2").status);
    }

    @Test
    public void loginTokenOpensASession() throws Exception
    {
        Reply token = op("asUsers/$service/getLoginToken", "asUsersGetLoginToken",
                "<userID>VIEWER</userID><password>Viewer1</password>", null);
        // The pattern keeps only the token element's text. If there is no token, replaceAll leaves
        // the whole body, which contains "<" and fails the check below.
        String guid = token.body.replaceAll("(?s).*<token>([^<]+)</token>.*", "$1");
        assertTrue(token.body, token.body.contains("<status>Success</status>") && !guid.contains("<"));
        Reply opened = op("asSessions/$service/openSession", "asSessionsOpenSession", "<dataset>ZENDAT</dataset><loginToken>" + guid
                + "</loginToken><sessionDate>2026-02-10</sessionDate><sessionID>T-S7</sessionID>", null);
        // A token-based open succeeds but reports userName as nil.
        assertTrue(opened.body, opened.body.contains("<status>Success</status><userName xsi:nil=\"true\"/>"));
        // An unknown token answers 200 with an IncorrectUserOrPassword status rather than an HTTP
        // error.
        Reply unknown = op("asSessions/$service/openSession", "asSessionsOpenSession", "<dataset>ZENDAT</dataset><loginToken>"
                + "0F0F</loginToken><sessionDate>2026-02-10</sessionDate><sessionID>T-S8</sessionID>", null);
        assertTrue(unknown.body, unknown.status == 200 && unknown.body.contains("<status>IncorrectUserOrPassword</status>"));
        Reply refused = op("asUsers/$service/getLoginToken", "asUsersGetLoginToken",
                "<userID>VIEWER</userID><password>x</password>", null);
        assertTrue(refused.body, refused.body.contains("<status>IncorrectUserOrPassword</status>"));
        assertFalse(refused.body, refused.body.contains("<token>"));
    }

    @Test
    public void changePasswordSucceedsOrGivesThePasswordStatus() throws Exception
    {
        String path = "asUsers/$service/changePassword";
        // Changes ROTATE from Rotate1 to Rotate2 and confirms the new password through
        // getLoginToken; changing back to Rotate1 then gives AlreadyUsed. The test leaves ROTATE's
        // password as Rotate2, and FIXED may not change its password at all.
        assertTrue(op(path, "asUsersChangePassword", "<userID>ROTATE</userID><oldPassword>Rotate1</oldPassword>"
                + "<newPassword>Rotate2</newPassword>", null).body.contains("<status>Success</status>"));
        assertTrue(op("asUsers/$service/getLoginToken", "asUsersGetLoginToken", "<userID>ROTATE</userID><password>Rotate2</password>",
                null).body.contains("<status>Success</status>"));
        assertTrue(op(path, "asUsersChangePassword", "<userID>ROTATE</userID><oldPassword>Rotate2</oldPassword>"
                + "<newPassword>Rotate1</newPassword>", null).body.contains("<status>AlreadyUsed</status>"));
        assertTrue(op(path, "asUsersChangePassword", "<userID>FIXED</userID><oldPassword>Fixed1</oldPassword>"
                + "<newPassword>Fixed2</newPassword>", null).body.contains("<status>NotAllowedToChange</status>"));
    }

    @Test
    public void serviceListsSchemasAndTemplates() throws Exception
    {
        Reply list = TestServer.get(SYS + "asSessions/$service", null);
        for (String name : new String[] {"OpenSession", "CloseSession", "OpenCRMSession", "CloseCRMSession", "Ping"})
        {
            // Listing ids join the resource kind with the capitalised operation name, for example
            // asSessionsPing.
            assertTrue(name, list.body.contains("$service/asSessions" + name + "</id>"));
        }
        String[][] ops = {{"asSessions", "openSession"}, {"asSessions", "closeSession"}, {"asSessions", "ping"},
                {"asSessions", "openCRMSession"}, {"asSessions", "closeCRMSession"}, {"asUsers", "getLoginToken"},
                {"asUsers", "changePassword"}};
        for (String[] o : ops)
        {
            String base = SYS + o[0] + "/$service/" + o[1];
            // Upper-cases the first letter of the operation and appends it, so asSessions with
            // openSession gives asSessionsOpenSession.
            String element = o[0] + Character.toUpperCase(o[1].charAt(0)) + o[1].substring(1);
            Reply schema = TestServer.get(base + "/$schema", null);
            // The schema must declare that element and an sme:path of kind/operation. The template
            // must open the same element in the schema's target namespace, with an empty request
            // child.
            assertTrue(schema.body, schema.body.contains("<xs:element name=\"" + element + "\"")
                    && schema.body.contains("sme:path=\"" + o[0] + "/" + o[1] + "\""));
            Reply template = TestServer.get(base + "/$template", null);
            assertTrue(template.body, template.body.contains("<" + element + " xmlns=\"http://schemas.zenvonor.com/sageERP\"><request/>"));
        }
    }

    @Test
    public void orgsListOneAndSchema() throws Exception
    {
        Reply all = TestServer.get(SYS + "orgs", null);
        // There are three orgs in total. ZENSYS has type 0, while ZENSUB has type 1 and names
        // ZENSYS as its systemId.
        assertTrue(all.body, all.body.contains("<opensearch:totalResults>3<") && all.body.contains("sdata:key=\"ZENSYS\"><id>ZENSYS</id>"
                + "<name>Zen System Database</name><type>0</type>"));
        assertTrue(TestServer.get(SYS + "orgs('ZENSUB')", null).body
                .contains("<id>ZENSUB</id><name>Zen Subsidiary Inc.</name><type>1</type><systemId>ZENSYS</systemId>"));
        assertEquals(404, TestServer.get(SYS + "orgs('NOPE')", null).status);
        assertTrue(TestServer.get(SYS + "orgs/$schema", null).body.contains("sme:pluralName=\"orgs\""));
    }

    @Test
    public void listsCompaniesAndResourceKinds() throws Exception
    {
        Reply companies = TestServer.get("/sdata/sageERP/accpac", null);
        // The company listing includes ZENDAT and ZENSUB but leaves out ZENSYS, the type-0 org.
        assertTrue(companies.body, companies.body.contains("/accpac/ZENDAT</id><title>Zen Demo Trading Ltd.</title>")
                && companies.body.contains("/accpac/ZENSUB</id>") && !companies.body.contains("ZENSYS"));
        // Listing a company's resource kinds needs credentials, and each of these kinds must
        // appear by id.
        Reply kinds = TestServer.get("/sdata/sageERP/accpac/ZENDAT", "ADMIN:Admin1");
        for (String kind : new String[] {"customers", "orders", "fiscalcalendars", "portlets", "exportresource", "fiscalyear",
                "licensestatus", "activeapplication"})
        {
            assertTrue(kind, kinds.body.contains("/ZENDAT/" + kind + "</id>"));
        }
    }
}
