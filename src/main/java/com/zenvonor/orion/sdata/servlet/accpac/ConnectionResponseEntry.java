/*
 * Represents a connection as a response entry keyed by its connection ID. It rejects a null ID,
 * leaves out schema links in feeds and builds its ID URL from that key.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.orion.sdata.servlet.SDataResponseEntry;

import org.w3c.dom.Element;

@SuppressWarnings("PMD.DataflowAnomalyAnalysis")
public class ConnectionResponseEntry extends SDataResponseEntry {

    public ConnectionResponseEntry(String connectionID) {
        super(null, connectionID, null, true);
        // The check comes after super because the super call must come first.
        if (connectionID == null)
            throw new NullPointerException();
    }

    protected void addSchemaEtcLinks(Element parent, String URLBase, boolean hasService){
        //suppress in atom feeds.
    }

    protected String getID(String resourcesURL) {
        // For resourcesURL ".../ds" and key "abc", this yields
        // ".../ds/$connection?connectionID=abc".
        return resourcesURL + "/$connection?connectionID=" + this.getKey();
    }
}
