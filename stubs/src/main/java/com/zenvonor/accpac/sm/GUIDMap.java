/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * Process-wide map from GUID strings to objects; an object registered twice keeps its GUID.
 */
package com.zenvonor.accpac.sm;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public final class GUIDMap {
    private static final GUIDMap INSTANCE = new GUIDMap();

    private final Map<String, Object> objects = new HashMap<String, Object>();
    private final Map<Object, String> guids = new IdentityHashMap<Object, String>();

    private GUIDMap() {
    }

    public static GUIDMap getInstance() {
        return INSTANCE;
    }

    public synchronized String getGUID(Object o) {
        if (o == null) {
            throw new NullPointerException("Cannot register null");
        }
        String guid = guids.get(o);
        if (guid == null) {
            guid = new RandomGUID().toString();
            objects.put(guid, o);
            guids.put(o, guid);
        }
        return guid;
    }

    /** The object of the GUID, or null when the GUID is unknown. */
    public synchronized Object getOfGUID(String guid) {
        return guid == null ? null : objects.get(guid);
    }

    public synchronized void removeGUID(String guid) {
        final Object o = guid == null ? null : objects.remove(guid);
        if (o != null) {
            guids.remove(o);
        }
    }
}
