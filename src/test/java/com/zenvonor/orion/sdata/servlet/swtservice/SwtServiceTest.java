/*
 * Drives the swtService resource kinds through TestServer as HTTP requests and checks status codes
 * and fragments of the XML replies. Company-dataset kinds under ZENDAT are called with the ADMIN
 * or CLERK sign-on, and the UI content kinds of the system dataset are called with no sign-on at
 * all. Tests that write either pick a key that differs on each run or take the key the server
 * assigns, and they delete their rows at the end. The adhoc query test also writes files to disk
 * and sets a system property before it sends its requests.
 */
package com.zenvonor.orion.sdata.servlet.swtservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.zenvonor.orion.sdata.TestServer;
import com.zenvonor.orion.sdata.TestServer.Reply;

/** The swtService resource kinds through the servlet: company dataset ZENDAT and the system dataset "-". */
public class SwtServiceTest
{
    /**
     * Base path of the company dataset ZENDAT; each test appends a resource kind name and an
     * optional key, query or $schema/$template.
     */
    private static final String CO = "/sdata/swtService/-/ZENDAT/";
    /**
     * Base path of the system dataset "-"; the UI content tests use it with null credentials.
     */
    private static final String SYS = "/sdata/swtService/-/-/";
    /**
     * Credentials as user:password for TestServer; ADMIN and CLERK are two users, so per-user
     * filtering of rows can be checked.
     */
    private static final String ADMIN = "ADMIN:Admin1";
    private static final String CLERK = "CLERK:Clerk1";

    /**
     * Returns capture group 1 of the first match of regex in text; if nothing matches, the test
     * fails with the whole text as its message.
     */
    private static String first(String regex, String text)
    {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(text, m.find());
        return m.group(1);
    }

    /**
     * Pages rows all carry userID "-": removing every "<userID>-</userID>" must leave no userID
     * tag, so CLERK sees no per-user rows.
     */
    @Test
    public void pagesAreTheSharedRowsWithTheirCaptions() throws Exception
    {
        Reply pages = TestServer.get(CO + "Pages", CLERK);
        assertEquals(pages.body, 200, pages.status);
        assertTrue(pages.body, pages.body.contains("<userID>-</userID><captionID>portal60a_pages_home</captionID><captionString>Home</captionString>"));
        assertFalse(pages.body, pages.body.replace("<userID>-</userID>", "").contains("<userID>"));
        // An orderBy on an unknown column is refused with 400, yet the expression autoid*2 desc
        // over a known column is accepted.
        Reply unknownOrder = TestServer.get(CO + "Pages?orderBy=nosuch", CLERK);
        assertTrue(unknownOrder.body, unknownOrder.status == 400 && unknownOrder.body.contains("not a known column name"));
        assertEquals(200, TestServer.get(CO + "Pages?orderBy=autoid*2%20desc", CLERK).status);
    }

    /**
     * CLERK creates a shortcut, updates it, reads its schema and template, and deletes it; ADMIN's
     * rows stay out of reach throughout.
     */
    @Test
    public void shortcutsAreWrittenAndSeenOnlyByTheirUser() throws Exception
    {
        Reply posted = TestServer.request("POST", CO + "Shortcuts",
                TestServer.entry("Shortcuts", "<userID>CLERK</userID><customCaption>Mine</customCaption><portletID>zdcustomers</portletID>"), CLERK);
        assertEquals(posted.body, 201, posted.status);
        // The autoid comes from the server's reply, so later URLs use whatever number the identity
        // column gave.
        String id = first("<autoid>(\\d+)</autoid>", posted.body);
        // The payload had only customCaption; captionString Customers in the reply is filled from
        // the portletID zdcustomers.
        assertTrue(posted.body, posted.body.contains("<captionString>Customers</captionString>"));
        // ADMIN's shortcut 1 (shortcuts.xml) is not CLERK's; a payload naming another user is refused
        assertEquals(403, TestServer.get(CO + "Shortcuts('1')", CLERK).status);
        assertEquals(403, TestServer.request("POST", CO + "Shortcuts",
                TestServer.entry("Shortcuts", "<userID>ADMIN</userID><portletID>welcome</portletID>"), CLERK).status);
        // The filter names only portletID, so the missing ADMIN rows show that the user
        // restriction is added by the server.
        Reply mine = TestServer.get(CO + "Shortcuts?where=portletID%20eq%20'zdcustomers'", CLERK);
        assertTrue(mine.body, mine.body.contains("<autoid>" + id + "</autoid>") && !mine.body.contains("<userID>ADMIN"));
        // The PUT body repeats the autoid and userID of the row named in the URL.
        Reply put = TestServer.request("PUT", CO + "Shortcuts('" + id + "')", TestServer.entry("Shortcuts",
                "<autoid>" + id + "</autoid><userID>CLERK</userID><customCaption>Renamed</customCaption><portletID>zdcustomers</portletID>"), CLERK);
        assertTrue(put.body, put.status == 200 && put.body.contains("<customCaption>Renamed</customCaption>"));
        assertTrue(TestServer.get(CO + "Shortcuts/$schema", CLERK).body.contains("name=\"portletID\""));
        assertTrue(TestServer.get(CO + "Shortcuts/$template", CLERK).body.contains("<sdata:payload><Shortcuts/></sdata:payload>"));
        // Deleting the row and then getting 404 for it leaves the table as the test found it.
        assertEquals(200, TestServer.request("DELETE", CO + "Shortcuts('" + id + "')", null, CLERK).status);
        assertEquals(404, TestServer.get(CO + "Shortcuts('" + id + "')", CLERK).status);
    }

    @Test
    public void preferencesAreKeptPerUserAndAConflictingInsertAnswers409() throws Exception
    {
        // The objectID differs on each run, so a row left by an earlier run cannot make the first
        // POST answer 409.
        String object = "t" + System.nanoTime();
        String pref = TestServer.entry("PreferenceStore", "<applicationID>portal60a</applicationID><objectID>" + object
                + "</objectID><defaultData>dark</defaultData>");
        Reply posted = TestServer.request("POST", CO + "PreferenceStore", pref, CLERK);
        assertEquals(posted.body, 201, posted.status);
        // The key is applicationID;objectID;user. The payload has no user, so CLERK comes from the
        // sign-on.
        assertTrue(posted.body, posted.body.contains("sdata:key=\"portal60a;" + object + ";CLERK\""));
        // Posting the same payload a second time hits the same key and must answer 409.
        assertEquals(409, TestServer.request("POST", CO + "PreferenceStore", pref, CLERK).status);
        // The URL key has only two parts; the row is still found, because the user part comes from
        // the sign-on.
        Reply put = TestServer.request("PUT", CO + "PreferenceStore('portal60a;" + object + "')", pref.replace("dark", "light"), CLERK);
        assertTrue(put.body, put.body.contains("<defaultData>light</defaultData>"));
        Reply mine = TestServer.get(CO + "PreferenceStore?where=applicationID%20eq%20'portal60a'", CLERK);
        assertTrue(mine.body, mine.body.contains(object) && !mine.body.contains(";ADMIN"));
        assertTrue(TestServer.get(CO + "PreferenceStore/$schema", CLERK).body.contains("name=\"defaultData\""));
        assertEquals(200, TestServer.request("DELETE", CO + "PreferenceStore('portal60a;" + object + "')", null, CLERK).status);
    }

    @Test
    public void portletCategoriesAndPortletsWithTheirCaptions() throws Exception
    {
        Reply categories = TestServer.get(CO + "PortletCategories", CLERK);
        assertTrue(categories.body, categories.body.contains("<id>orders</id><captionID>portal60a_categories_orders</captionID>"
                + "<captionString>Sales Orders</captionString><parentID>sales</parentID>"));
        // PortletsAndCategories gives its captions as attributes, not as child elements as in
        // PortletCategories.
        Reply all = TestServer.get(CO + "PortletsAndCategories", CLERK);
        assertEquals(all.body, 200, all.status);
        assertTrue(all.body, all.body.contains("captionString=\"Customers\" categoryID=\"customers\""));
        assertTrue(all.body, all.body.contains("<category captionID=\"portal60a_categories_sales\" captionString=\"Sales\""));
    }

    @Test
    public void landingPageFillsTheWidgetsOfItsUIDefinition() throws Exception
    {
        String widget = "<widget portletID=\"zdcustomers\"";
        // The raw UIDefinition widget has only its type; the LandingPage form of the same key must
        // add the menu attributes.
        Reply raw = TestServer.get(CO + "UIDefinition('portal60a;landingpages;home')", CLERK);
        assertTrue(raw.body, raw.body.contains(widget + " type=\"swt:SwtLayoutPortlet\"/>"));
        Reply page = TestServer.get(CO + "LandingPage('portal60a;landingpages;home')", CLERK);
        assertTrue(page.body, page.body.contains(widget + " showConfigureMenu=\"true\" showRefreshMenu=\"true\""));
    }

    @Test
    public void tsjdbctestServesItsTable() throws Exception
    {
        // An R followed by the current millis modulo 100000000, at most nine characters, so keys
        // differ between runs.
        String seg1 = "R" + (System.currentTimeMillis() % 100000000L);
        Reply posted = TestServer.request("POST", CO + "TSJDBCTEST", TestServer.entry("TSJDBCTEST",
                "<SEG1>" + seg1 + "</SEG1><SEG2>Y</SEG2><SEG3>2</SEG3><FIELD01>second</FIELD01><FIELD03>2.25</FIELD03>"), CLERK);
        assertEquals(posted.body, 201, posted.status);
        // The key is SEG1;SEG2;SEG3 joined with semicolons.
        Reply got = TestServer.get(CO + "TSJDBCTEST('" + seg1 + ";Y;2')", CLERK);
        // FIELD02 was not in the payload and comes back as xsi:nil.
        assertTrue(got.body, got.body.contains("<SEG3>2</SEG3><FIELD01>second</FIELD01><FIELD02 xsi:nil=\"true\"/><FIELD03>2.25</FIELD03>"));
        assertEquals(200, TestServer.request("DELETE", CO + "TSJDBCTEST('" + seg1 + ";Y;2')", null, CLERK).status);
    }

    @Test
    public void mockJdbcResourceGivesBinaryAsBase64AndRefusesWrites() throws Exception
    {
        // Binary columns are returned as Base64 text.
        Reply got = TestServer.get(CO + "MockJDBCResource('A001')", CLERK);
        assertTrue(got.body, got.body.contains("<field01>AQ==</field01><field02>SGVsbG8AAAAA"));
        // The POST must answer 400; a kind that does not exist answers 404.
        Reply post = TestServer.request("POST", CO + "MockJDBCResource", TestServer.entry("TestBinaryData", "<seg1>A009</seg1>"), CLERK);
        assertEquals(post.body, 400, post.status);
        assertEquals(404, TestServer.get(CO + "NoSuchKind", CLERK).status);
    }

    @Test
    public void adhocQueryFilesOfTheTemplateAndSharedFolders() throws Exception
    {
        // The shared folder is given as an absolute path before it is set as the system property.
        File shared = new File("target/test-shared").getAbsoluteFile();
        System.setProperty("com.zenvonor.accpac.sm.directory", shared.getPath());
        // The files are public, private to ADMIN, private to CLERK, and one non-XML file; only the
        // first two are meant to appear for ADMIN.
        for (String f : new String[] {"public/AR001/Overdue.xml", "private/ADMIN/AR001/Mine.xml", "private/CLERK/AR001/Other.xml",
                "public/AR001/notes.txt"})
        {
            File file = new File(shared, "inquiry60a/" + f);
            // mkdirs builds the folder chain; on a rerun the same files are simply overwritten.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), "<query/>".getBytes("UTF-8"));
        }
        // As ADMIN, contentType '1' lists the template query CustomerBalances (type 6), the public
        // Overdue and ADMIN's own Mine. CLERK's private file and notes.txt are left out.
        Reply files = TestServer.get(CO + "AdhocQueryFile?count=20&where=contentType%20eq%20'1'", ADMIN);
        assertEquals(files.body, 200, files.status);
        assertTrue(files.body, files.body.contains("<id>CustomerBalances.xml</id><captionID xsi:nil=\"false\"/><captionString>CustomerBalances</captionString><type>6</type>"));
        assertTrue(files.body, files.body.contains("<id>Overdue.xml</id>") && files.body.contains("<id>Mine.xml</id>"));
        assertFalse(files.body, files.body.contains("Other.xml") || files.body.contains("notes"));
        // With count=1 and startIndex=2, totalResults still reports all 3 files. Splitting on
        // "</id><captionID" gives 2 parts, so the page holds exactly one entry.
        Reply second = TestServer.get(CO + "AdhocQueryFile?count=1&startIndex=2&where=contentType%20eq%20'1'", ADMIN);
        assertTrue(second.body, second.body.contains("<opensearch:totalResults>3<")
                && second.body.split("</id><captionID").length == 2);
        // The category filter narrows the list to the public folder, which leaves out the template
        // query.
        Reply pub = TestServer.get(CO + "AdhocQueryFile?count=20&where=categoryID%20eq%20'ADHOC-AR1-PUBLIC'", ADMIN);
        assertTrue(pub.body, pub.body.contains("<id>Overdue.xml</id>") && !pub.body.contains("CustomerBalances"));
        Reply categories = TestServer.get(CO + "AdhocQueryFileCategories?count=20&where=parentID%20eq%20'ADHOC-AR'", ADMIN);
        assertTrue(categories.body, categories.body.contains("<id>ADHOC-AR1-PUBLIC</id><captionID xsi:nil=\"false\"/><captionString>Public Queries</captionString>"));
        assertTrue(TestServer.get(CO + "AdhocQueryFileCategories/$schema", ADMIN).body.contains("name=\"parentID\""));
    }

    @Test
    public void uiContentIsServedWithoutSignOn() throws Exception
    {
        // The key is application;language;-;content id. The null credentials show that no sign-on
        // is needed.
        Reply one = TestServer.get(SYS + "UIContent('portal60a;eng;-;titlPortal')", null);
        assertTrue(one.body, one.status == 200 && one.body.contains("<id>titlPortal</id><status>translated</status><value>Portal</value>"));
        // A single-category read must not contain entries of other categories such as pages.
        Reply byCategory = TestServer.get(SYS + "UIContentsByCategory('portal60a;eng;categories')", null);
        assertTrue(byCategory.body, byCategory.body.contains("<id>salesShort</id><status>translated</status><value>Sales</value>")
                && !byCategory.body.contains("<category>pages</category>"));
        Reply all = TestServer.get(SYS + "UIContentsAllCategories('portal60a;eng')", null);
        // The all-categories reply may be cached publicly for 7200 seconds.
        assertEquals("public,max-age=7200", all.header("Cache-Control"));
        assertTrue(all.body, all.body.contains("<category>pages</category>") && all.body.contains("<category>categories</category>"));
        assertTrue(TestServer.get(SYS + "UIContentsAllCategories/$schema", null).body.contains("name=\"languageCode\""));
        assertEquals(404, TestServer.get(SYS + "NoSuchKind", null).status);
    }
}
