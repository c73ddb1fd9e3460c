package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.accpac.sm.ASCIIComparer;
import com.zenvonor.orion.sdata.Category;
import com.zenvonor.orion.sdata.servlet.FileSchema;
import com.zenvonor.orion.sdata.servlet.JDBCDatabaseType;
import com.zenvonor.orion.sdata.servlet.JDBCResourceKind;
import com.zenvonor.orion.sdata.servlet.MalformedURLException;
import com.zenvonor.orion.sdata.servlet.ResourceElement;
import com.zenvonor.orion.sdata.servlet.ResourceResponse;
import com.zenvonor.orion.sdata.servlet.ResourceResponseImpl;
import com.zenvonor.orion.sdata.servlet.SDataDiagnosis;
import com.zenvonor.orion.sdata.servlet.SDataHelper;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;
import com.zenvonor.orion.sdata.servlet.SDataResponseEntry;
import com.zenvonor.orion.sdata.servlet.SDataResponseFeed;
import com.zenvonor.orion.sdata.servlet.SDataSchema;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.FieldDataType;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.FieldDefinition;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.JDBCResourceKindField;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PortletCategoriesResourceKind REST resource class.
 */
public class PortletCategoriesResourceKind extends JDBCResourceKind {


    /**
     * The name of resource kind.
     */
    private static final String RESOURCE_KIND_NAME = "PortletCategories";

    /**
     * The name of table used to persist {@code PortletCategories} resource entities.
     */
    private static final String TABLE_NAME = "PortletCategories";

    /**
     * The name of portletCategories element.
     */
    private static final String PORTLET_CATEGORIES_ELEMENT_NAME = "portletCategories";

    /**
     * The list of all fields for table.
     */
    private static final List<FieldDefinition> ALL_TABLE_FIELDS =
            new ArrayList<>();

    /**
     * The portletCategories ID.
     */
    private static final String ID = "id";

    /**
     * The portletCategories caption ID.
     */
    private static final String CAPTIONID = "captionID";

    /**
     * The portletCategories caption String.
     */
    private static final String CAPTIONSTRING = "captionString";

    /**
     * The portletCategories parent ID.
     */
    private static final String PARENTID = "parentID";

    /**
     * The portletCategories type.
     */
    private static final String TYPE = "type";

    /**
     * PortletCategories Short Category String.
     */
    private static final String SHORTCATEGORYSTRING = "shortCategoryString";

    /**
     * PortletCategories Short Category ID.
     */
    private static final String SHORTCATEGORYID = "shortCategoryID";


    /**
     * The portletCategories Caption ID field name.
     */
    private static final String FIELD_CAPTIONID = "captionID";

    /**
     * The portletCategories calculated field name to represent the Caption String.
     */
    private static final String CALCULATED_FIELD_CAPTIONSTRING = "captionString";

    /**
     * The portletCategories calculated field name to represent the Short Category String.
     */
    private static final String CALCULATED_FIELD_SHORTCATEGORYNSTRING = "shortCategoryString";

    /**
     * The portletCategories Short Category ID field name.
     */
    private static final String FIELD_SHORTCATEGORYID = "shortCategoryID";


    /**
     * The portletCategories ID column array.
     */
    private static final String[] PRIMARY_KEY_COLUMNS = { ID };

    /**
     * The portletCategories raw categories cache.
     * This contains the raw (no caption translation)categories.
     */
    private static final Map<ApplicationContext, Map<String,
            PortletCategories>> RAW_CATGORIES_CACHE =
            new HashMap<ApplicationContext, Map<String, PortletCategories>>();


    /**
     * The {@code system} subdirectory.
     */
    private static final String SYSTEM_DIRECTORY = "system";

    /**
     * The portletCategoriesKind schema file name.
     */
    private static final String PORTLETCATEGORIESKIND_SCHEMA_FILENAME =
            "portletCategoriesKind.xsd";

    /**
     * The name of the portletCategories resource.
     */
    private static final String PORTLETCATEGORIES_RESOURCE_NAME = "portletCategories";

    static {
        // Column order and sizes define the table layout; the id column is the only non-nullable
        // one and is the primary key.
        ALL_TABLE_FIELDS.add(new JDBCResourceKindField(ID, FieldDataType.VARCHAR,
                50, false));
        ALL_TABLE_FIELDS.add(new JDBCResourceKindField(CAPTIONID, FieldDataType.VARCHAR,
                50, true));
        ALL_TABLE_FIELDS.add(new JDBCResourceKindField(CAPTIONSTRING, FieldDataType.VARCHAR,
                50, true));
        ALL_TABLE_FIELDS.add(new JDBCResourceKindField(PARENTID, FieldDataType.VARCHAR,
                50, true));
        // Type is an integer column with length 0, so the size argument is unused for it.
        ALL_TABLE_FIELDS.add(new JDBCResourceKindField(TYPE, FieldDataType.INTEGER,
                0, true));
        // Short category strings are limited to 10 characters, unlike the other text columns at
        // 50.
        ALL_TABLE_FIELDS.add(new JDBCResourceKindField(SHORTCATEGORYSTRING, FieldDataType.VARCHAR,
                10, true));
        ALL_TABLE_FIELDS.add(new JDBCResourceKindField(SHORTCATEGORYID, FieldDataType.VARCHAR,
                50, true));

    }

    /**
     * Constructor.
     *
     * @param applicationContext The {@code ApplicationContext} for this class.
     * @param connectionPool The {@code ConnnectionPool} for this class.
     * @param authToken The authentication token for this class.
     */
    public PortletCategoriesResourceKind(final ApplicationContext applicationContext,
                                         final ConnectionPool connectionPool,
                                         final String authToken) {
        // Building the UI content table on every construction relies on doCreateTable coping with
        // an existing table.
        super(applicationContext, connectionPool, authToken);
        //Create UIContent table to support portletCategories;
        this.createUIContentTableAndData(applicationContext);
    }

    /**
     * create uiContent table.
     * @param applicationContext the application context.
     */
    private void createUIContentTableAndData(
            final ApplicationContext applicationContext) {
        Connection connection = getConnection();
        try {
            final JDBCDatabaseType databaseType = this.getDatabaseType();
            UIContentResourceKind.doCreateTable(applicationContext, connection,
                    databaseType);
        } finally {
            // The connection is always freed, even if table creation throws.
            this.freeConnection(connection);
        }
    }


    /**
     * Override JDBCResourceKind#doDelete because portletCategories cannot
     * be deleted.
     * @param sdataRequest Incoming request
     * @param connection connection to be used
     * @throws SQLException sql exceptions.
     * @return ResourceResponse
     */
    @Override
    protected ResourceResponse doDelete(final SDataRequest sdataRequest,
                                        final Connection connection)
            throws SQLException {
        // Only GET is served; the support flags below report the same.
        throw new UnsupportedOperationException("doDelete method is not "
                        + "supported for the PortletCategoriesResourceKind class");
    }

    /**
     * Override JDBCResourceKind#doPost.
     * @param sdataRequest Incoming request
     * @param connection connection to be used
     * @throws SQLException sql exceptions.
     * @return ResourceResponse
     */
    @Override
    protected ResourceResponse doPost(final SDataRequest sdataRequest,
                                      final Connection connection)
            throws SQLException {
        throw new UnsupportedOperationException("doPost method is not supported"
                + " for the PortletCategoriesResourceKind class");
    }

    /**
     * Override JDBCResourceKind#doPut.
     * @param sdataRequest Incoming request
     * @param connection connection to be used
     * @throws SQLException sql exceptions.
     * @return ResourceResponse
     */
    @Override
    protected ResourceResponse doPut(final SDataRequest sdataRequest,
                                     final Connection connection)
            throws SQLException {
        throw new UnsupportedOperationException("doPut method is not supported "
                + "for the PortletCategoriesResourceKind class");
    }

    //PRIMARY KEY for PortletCategories
    @Override
    protected String[] getPrimaryKey() {
        return PRIMARY_KEY_COLUMNS;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getName() {
        return RESOURCE_KIND_NAME;
    }

    protected static List<FieldDefinition> getTableFields() {
        return ALL_TABLE_FIELDS;
    }

    /**
     * Returns the {@code JDBCResourceKindField} with the specified name.
     *
     * @param name The case-sensitive name of the field to return.
     * Must not be {@code null}.
     *
     * @return The {@code JDBCResourceKindField} specified by
     * {@code name} or {@code null} if {@code ALL_TABLE_FIELDS} does not contain
     * a {@code JDBCResourceKindField} with that name.
     */
    protected static FieldDefinition getField(final String name) {
        // Linear search by exact, case-sensitive name; returns null when nothing matches.
        FieldDefinition retFieldDefinition = null;

        for (FieldDefinition fieldDefinition : ALL_TABLE_FIELDS) {
            if (fieldDefinition instanceof JDBCResourceKindField) {
                if (name.equals(
                        ((JDBCResourceKindField) fieldDefinition).getFieldName())) {
                    retFieldDefinition = fieldDefinition;
                    break;
                }
            }
        }
        return retFieldDefinition;
    }

    @Override
    protected List<FieldDefinition> getAllFields() {
        return ALL_TABLE_FIELDS;
    }


    /**
     * Override JDBCResourceKind#getCalculateFieldValue.
     * @param value value of field in the dbase.
     * @param request Incoming request
     * @param resultSet output result as resultSet.
     * @param index index of the column found the result.
     *
     * @return This will fetch the caption string from resource text file if
     * the {@code value} is {@code null}.
     */
    @Override
    protected String getCalculateFieldValue(final String value,
                                            final SDataRequest request,
                                            final ResultSet resultSet,
                                            final int index) {
        try {
            // A computed caption replaces the stored one only when the stored value is null and a
            // non-empty caption ID is present.
            if ((this.getFieldSchemaName(index).equals(CALCULATED_FIELD_CAPTIONSTRING))
                    && (null == value)) {
                final String textId = resultSet.getString(FIELD_CAPTIONID);

                if ((textId != null) && (!textId.isEmpty())) {
                    return this.getTransText(textId);
                }
            }

            // Same rule for the short category string, keyed by the short category ID column.
            if ((this.getFieldSchemaName(index).equals(CALCULATED_FIELD_SHORTCATEGORYNSTRING))
                    && (null == value)) {
                final String textId = resultSet.getString(FIELD_SHORTCATEGORYID);

                if ((textId != null) && (!textId.isEmpty())) {
                    return this.getTransText(textId);
                }
            }


            return value;
        } catch (SQLException e) {
            // SQLException is wrapped because the overridden signature cannot throw it.
            throw new RuntimeException(e);
        }
    }

    /**
     * Calculates a field value from its text ID.
     * @param value value of field in the dbase.
     * @param request Incoming request
     * @param textId link to the stringId table.
     *
     * @return This will fetch the caption string from resource text file if
     * the {@code value} is {@code null} or empty.
     */
    private String getCalculateFieldValue(final String value,
                                          final SDataRequest request,
                                          final String textId) {
        //If CAPTION_STRING is null caluculate CAPTION_STRING from ID and
        //resource text else preserve the CAPTION_STRING in dbase.
        if (((value == null) || (value.isEmpty()))
                && ((textId != null) && (!textId.isEmpty()))) {
            return this.getTransText(textId);
        }
        return value;
    }

    @Override
    protected ResourceResponse doGet(final SDataRequest request,
                                     final Connection connection)
            throws SQLException {
        List<ResourceElement> resource_path = request.getResourceElements();
        // Only the last path element decides between a single entry and a feed.
        ResourceElement resourceElement = resource_path.get(resource_path.size() - 1);
        final boolean is_single_record_request =
                resourceElement.getType() == ResourceElement.Type.Single;
        if (is_single_record_request) {
            SDataResponseEntry entry =
                    getEntry(request, resourceElement.getKey());
            if (entry == null) {
                request.getSDataDiagnoses().add(new SDataDiagnosis(
                        SDataDiagnosis.Severity.ERROR,
                        "",
                        "The requested resource or "
                                + "property is not found"));
                // A missing category gives 404 with a diagnosis, not an exception.
                return new ResourceResponseImpl(404);
            }
            return new ResourceResponseImpl(entry, 200);
        } else {
            SDataResponseFeed feed = getFeed(request, resourceElement);
            return new ResourceResponseImpl(feed, 200);
        }
    }

    @Override
    protected boolean supportDelete() {
        return false;
    }

    @Override
    protected boolean supportGet() {
        return true;
    }

    @Override
    protected boolean supportPost() {
        return false;
    }

    @Override
    protected boolean supportPut() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected SDataSchema getSchema() {
        String filename =
                SDataHelper.createFilePath(getApplicationContext().getSchemaDirectory(),
                        SYSTEM_DIRECTORY,
                        PORTLETCATEGORIESKIND_SCHEMA_FILENAME);
        return new FileSchema(filename);
    }

    /**
     * Returns the entry for the category with the given key, or {@code null}
     * if there is no such category.
     */
    private SDataResponseEntry getEntry(
            final SDataRequest request, final String key) {
        if (key == null) {
            // A single-record request without a key is rejected as a malformed URL.
            throw new MalformedURLException("The request URL is missing a "
                    + "resource selector");
        }
        // Trimmed and lowercased to match the keys built by PortletCategoriesMap, so lookups
        // ignore case. For example " Sales " finds the key "sales".
        String categoryID = ASCIIComparer.toLowerCase(key.trim());
        SDataResponseEntry entry = null;
        Map<String, PortletCategories> categories =
                PortletCategoriesResourceKind.getPortletCategories(
                        this.getApplicationContext());
        PortletCategories category = categories.get(categoryID);
        if (null != category) {
            boolean inlinedSchema = request.specifiesInlinedSchema();
            entry = createEntryForTheCategory(request, category, inlinedSchema);
            assert entry != null;
        }
        return entry;
    }

    private SDataResponseEntry createEntryForTheCategory(final SDataRequest request,
                                                         final PortletCategories category,
                                                         final boolean inlinedSchema) {
        SDataResourceElement element = this.createElement(request, category);
        assert element != null;
        String key = category.getID();
        String title = PORTLET_CATEGORIES_ELEMENT_NAME + " " + key;
        // The schema is attached only when the request asks for it inline.
        if (inlinedSchema) {
            return new SDataResponseEntry(element, key, null,
                    false, null, this.getSchema(), title,
                    Category.resource, false, false);
        } else {
            return new SDataResponseEntry(element, key, null,
                    false, null, null, title,
                    Category.resource, false, false);
        }
    }


    /**
     * Returns a feed with an entry for every category.
     */
    private SDataResponseFeed getFeed(
            final SDataRequest request, final ResourceElement resourceElement) {
        List<SDataResponseEntry> entries = new ArrayList<>();
        Map<String, PortletCategories> categories =
                PortletCategoriesResourceKind.getPortletCategories(
                        this.getApplicationContext());
        // Feed entries never inline the schema themselves; it is added once at feed level below.
        for (PortletCategories category : categories.values()) {
            SDataResponseEntry entry =
                    createEntryForTheCategory(request, category, false);
            assert entry != null;
            entries.add(entry);
        }
        if (request.specifiesInlinedSchema()) {
            return new SDataResponseFeed(entries, null,
                    request.getResourceSetURL(), request.getFullURL(),
                    this.getSchema(), Category.collection, false, false);
        } else {
            return new SDataResponseFeed(entries, null,
                    request.getResourceSetURL(), request.getFullURL(),
                    null, Category.collection, false, false);
        }
    }
    
     /**
     * Gets portletCategoriess categories map with no string translation.
     * Caches the returned portletCategories map for a key of applicationContext.
     *
     * @param applicationContext the applicationContext.
     * @return the portletCategories map instance.
     */
    public static Map<String, PortletCategories> getPortletCategories(final ApplicationContext applicationContext) {
        // The cache is a plain HashMap keyed by context with no locking. A failed load is cached
        // as an empty map, so the file is not read again for that context.
        Map<String, PortletCategories> categories =
                RAW_CATGORIES_CACHE.get(applicationContext);
        if (null == categories) {
            PortletCategoriesMap portletCategoriesMap =
                    PortletCategoriesMap.loadMap(applicationContext);
            if (null == portletCategoriesMap) {
                categories = Collections.emptyMap();
            } else {
                categories = portletCategoriesMap.getPortletCategories();
            }
            RAW_CATGORIES_CACHE.put(applicationContext, categories);
        }
        return categories;
    }

    /**
     * Creates an {@code SDataResourceElement} for the given portletcategories.
     * @param request the request
     * @param category the porletcategories instance.
     * @return the created element.
     */
    SDataResourceElement createElement(
            final SDataRequest request, final PortletCategories category) {
        List<SDataResourceElement> contents =
                new ArrayList<>();
        final String id = category.getID();
        final String captionID = category.getCaptionID();
        final String captionString = category.getCaptionString();
        final String parentID = category.getParentID();
        final String type = category.getType();
        final String shortCategoryString = category.getShortCategoryString();
        final String shortCategoryID = category.getShortCategoryID();
        contents.add(new SDataResourceElement(ID, id));
        addSDataResourceElement(CAPTIONID, captionID, contents);
        // Caption text is taken from the file value, or translated from captionID when that value
        // is null or empty.
        addSDataResourceElement(captionID, CAPTIONSTRING, captionString, request,
                contents);
        addSDataResourceElement(PARENTID, parentID, contents);
        addSDataResourceElement(TYPE, type, contents);
        addSDataResourceElement(SHORTCATEGORYID, shortCategoryID, contents);
        // The short category string follows the same fallback, keyed by shortCategoryID.
        addSDataResourceElement(shortCategoryID, SHORTCATEGORYSTRING, shortCategoryString, request,
                contents);
        return new SDataResourceElement(PORTLET_CATEGORIES_ELEMENT_NAME,
                contents);
    }

    private void addSDataResourceElement(final String name, final String value,
                                         final List<SDataResourceElement> contents) {
        contents.add(new SDataResourceElement(name, value));
    }

    private void addSDataResourceElement(final String id, final String valueName,
                                         final String value, final SDataRequest request,
                                         final List<SDataResourceElement> contents) {
        final String calculatedValue =
                this.getCalculateFieldValue(value, request, id);
        addSDataResourceElement(valueName, calculatedValue, contents);
    }

    @Override
    public boolean isUserSpecificResource() {
        return false;
    }

}
