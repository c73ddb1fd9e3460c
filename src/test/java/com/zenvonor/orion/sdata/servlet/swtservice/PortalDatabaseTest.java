package com.zenvonor.orion.sdata.servlet.swtservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zenvonor.orion.sdata.TestServer;
import com.zenvonor.orion.sdata.TestServer.Reply;

/** The portal database: a table built by JDBCTableBuilder from its data file, read back through ConnectionPool. */
public class PortalDatabaseTest
{
    /**
     * The expected autoid values 1 and 2 hold only while the data file's two rows are the first
     * ones inserted into the identity column.
     */
    @Test
    public void shortcutsTableIsBuiltFromItsDataFileAndReadBack() throws Exception
    {
        // the first Shortcuts request builds the table (identity autoid) from resourceKindDBFormat/shortcuts.xml
        Reply reply = TestServer.get("/sdata/swtService/-/ZENDAT/Shortcuts?where=userID%20eq%20'ADMIN'", "ADMIN:Admin1");
        assertEquals(reply.body, 200, reply.status);
        // Each check pins the element order autoid, userID, customCaption, portletID, so
        // reordering the table's columns fails the test.
        assertTrue(reply.body, reply.body.contains("<autoid>1</autoid><userID>ADMIN</userID><customCaption>Customers</customCaption><portletID>zdcustomers</portletID>"));
        assertTrue(reply.body, reply.body.contains("<autoid>2</autoid><userID>ADMIN</userID><customCaption>Welcome</customCaption><portletID>welcome</portletID>"));
    }
}
