/*
 * Builds, once at class load, a fixed list of column definitions for portlet records, each giving
 * a field name, a data type, a length and a boolean flag. The list is filled in a static
 * initializer and published as a read-only view, and the private constructor leaves the static
 * getFields accessor as the only way to reach it.
 */
package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.FieldDataType;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.FieldDefinition;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.JDBCResourceKindField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * PortletFields object for persistence in Database.
 */
final class PortletFields {
    /**
     * The swt portlet list fields.
     */
    private static final List<FieldDefinition> PORTLET_FIELDS;

    // Initialize swt portlet list fields.
    static {
        // Filling a local list first lets the static final field be assigned exactly once, with
        // the finished list already wrapped.
        List<FieldDefinition> portletFields = new ArrayList<>();
        // The add calls set the order of the returned list, so inserting a definition in the
        // middle shifts the position of every later field.
        portletFields.add(new JDBCResourceKindField("id", FieldDataType.VARCHAR, 50,
                false));

        portletFields.add(new JDBCResourceKindField("captionID", FieldDataType.VARCHAR,
                50, true));
        portletFields.add(new JDBCResourceKindField("captionString", FieldDataType.VARCHAR,
                50, true));

        // INTEGER and BOOLEAN definitions pass 0 as the length, while VARCHAR definitions pass a
        // character width such as 50.
        portletFields.add(new JDBCResourceKindField("type",
                FieldDataType.INTEGER, 0, false));
        portletFields.add(new JDBCResourceKindField("contentType",
                FieldDataType.INTEGER, 0, false));

        portletFields.add(new JDBCResourceKindField("thumbnailImage", FieldDataType.VARCHAR,
                50, false));
        portletFields.add(new JDBCResourceKindField("previewImage", FieldDataType.VARCHAR,
                50, false));
        portletFields.add(new JDBCResourceKindField("helpID", FieldDataType.VARCHAR,
                50, true));
        portletFields.add(new JDBCResourceKindField("showConfigureMenu",  FieldDataType.BOOLEAN,
                0, false));
        portletFields.add(new JDBCResourceKindField("showReportMenu", FieldDataType.BOOLEAN,
                0, false));
        portletFields.add(new JDBCResourceKindField("showRefreshMenu", FieldDataType.BOOLEAN,
                0, false));

        portletFields.add(new JDBCResourceKindField("categoryID", FieldDataType.VARCHAR,
                50, true));
        portletFields.add(new JDBCResourceKindField("uiDefVersion", FieldDataType.VARCHAR,
                50, true));
        portletFields.add(new JDBCResourceKindField("uiDefCategory", FieldDataType.VARCHAR,
                50, true));

        portletFields.add(new JDBCResourceKindField("uiDefName", FieldDataType.VARCHAR,
                50, true));
        // URL and link fields get 200 characters, four times the usual 50.
        portletFields.add(new JDBCResourceKindField("applicationURL", FieldDataType.VARCHAR,
                200, true));
        portletFields.add(new JDBCResourceKindField("link", FieldDataType.VARCHAR,
                200, true));
        portletFields.add(new JDBCResourceKindField("previewID", FieldDataType.VARCHAR,
                50, true));
        portletFields.add(new JDBCResourceKindField("previewString", FieldDataType.VARCHAR,
                1000, true));
        portletFields.add(new JDBCResourceKindField("legacyClsID", FieldDataType.VARCHAR,
                50, true));
        portletFields.add(new JDBCResourceKindField("legacyFileName", FieldDataType.VARCHAR,
                50, true));
        // appID allows 2 characters and appVersion 3, the narrowest widths in this list.
        portletFields.add(new JDBCResourceKindField("appID", FieldDataType.VARCHAR,
                2, true));
        portletFields.add(new JDBCResourceKindField("appVersion", FieldDataType.VARCHAR,
                3, true));

        // Callers get a view on which add or remove throws UnsupportedOperationException, and no
        // other reference to the backing list is kept.
        PORTLET_FIELDS = Collections.unmodifiableList(portletFields);
    }

    /** Constructor.*/
    private PortletFields() {

    }

    /**
     * Return a portlet fields.
     * @return a list of portlet fields.
     */
    public static List<FieldDefinition> getFields() {
        // Every call returns the same shared instance rather than a copy.
        return PORTLET_FIELDS;
    }
}
