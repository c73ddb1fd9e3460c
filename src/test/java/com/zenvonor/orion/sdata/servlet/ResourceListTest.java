/*
 * Checks that the system resources listing reports a resource kind once a user has used it. The
 * first GET as CLERK on a customer entry puts the customers kind in use before the listing is
 * read.
 */
package com.zenvonor.orion.sdata.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zenvonor.orion.sdata.TestServer;
import com.zenvonor.orion.sdata.TestServer.Reply;

public class ResourceListTest
{
    @Test
    public void systemListsTheResourceKindsPooledByTheProviders() throws Exception
    {
        assertEquals(200, TestServer.get("/sdata/sageERP/accpac/ZENDAT/customers('C1001')", "CLERK:Clerk1").status);
        Reply list = TestServer.get("/sdata/system/-/-/resources", null);
        assertEquals(200, list.status);
        // The pattern requires these child elements in exactly this order, with nothing between
        // them; only the dates and the user instance may vary.
        assertTrue(list.body, list.body.matches(".*<resource [^>]*sdata:key=\"customers\"><name>customers</name>"
                + "<creationDate>[^<]+</creationDate><status>IDLE</status><lastUsedDate>[^<]+</lastUsedDate>"
                + "<userID>CLERK</userID><userInstance>[^<]+</userInstance><provider>sageerp</provider></resource>.*"));
    }
}
