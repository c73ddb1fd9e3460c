/*
 * Checks the top of the URL tree with anonymous requests. The root lists the applications, an
 * application lists its contracts, and an unknown application answers 404 with a diagnosis.
 */
package com.zenvonor.orion.sdata.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zenvonor.orion.sdata.TestServer;
import com.zenvonor.orion.sdata.TestServer.Reply;

public class StartTest
{
    @Test
    public void listsApplicationsAndContracts() throws Exception
    {
        Reply apps = TestServer.get("/sdata", null);
        assertEquals(200, apps.status);
        // Application ids appear in lower case in the root listing, while the contract ids below
        // keep the case used in the request path.
        assertTrue(apps.body, apps.body.contains("/sdata/sageerp</id>") && apps.body.contains("/sdata/swtservice</id>"));
        Reply contracts = TestServer.get("/sdata/sageERP", null);
        assertEquals(200, contracts.status);
        assertTrue(contracts.body, contracts.body.contains("/sdata/sageERP/accpac</id>"));
    }

    @Test
    public void unknownApplicationAnswers404WithADiagnosis() throws Exception
    {
        Reply reply = TestServer.get("/sdata/noSuchApp", null);
        assertEquals(404, reply.status);
        assertTrue(reply.body, reply.body.contains("diagnosis"));
    }
}
