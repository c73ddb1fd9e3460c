/*
 * Serves a read-only, computed resource that combines portlet categories and portlets into one XML
 * document. On GET, it loads the raw categories from PortletCategoriesResourceKind and resolves
 * their caption and short category texts. It then fetches the portlets the request is authorized
 * for and copies those short category values and resolved texts onto each portlet whose category
 * ID matches. Both lists are written to XML, and the XML string becomes the single value of one
 * feed entry. Schema, template and single-entry requests throw MalformedURLException, and the
 * table-related overrides return null because no table backs this resource.
 */
package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.orion.sdata.Category;
import com.zenvonor.orion.sdata.servlet.JDBCDatabaseType;
import com.zenvonor.orion.sdata.servlet.JDBCResourceKind;
import com.zenvonor.orion.sdata.servlet.MalformedURLException;
import com.zenvonor.orion.sdata.servlet.ResourceElement;
import com.zenvonor.orion.sdata.servlet.ResourceResponse;
import com.zenvonor.orion.sdata.servlet.ResourceResponseImpl;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataRequestImpl;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;
import com.zenvonor.orion.sdata.servlet.SDataResponseEntry;
import com.zenvonor.orion.sdata.servlet.SDataResponseFeed;
import com.zenvonor.orion.sdata.servlet.SchemaResponse;
import com.zenvonor.orion.sdata.servlet.XMLHelper;
import com.zenvonor.orion.sdata.servlet.accpac.AccpacPortalBridgeUtil;
import com.zenvonor.orion.sdata.servlet.accpac.PortalPortlet;
import com.zenvonor.orion.sdata.servlet.accpac.PortletsService;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.FieldDefinition;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * PortletsAndCategories are calculated at runtime.
 */
public class PortletsAndCategoriesResourceKind extends JDBCResourceKind {

    /**
     * Built once in the static block; createDocument asks it for a fresh DocumentBuilder on every
     * call, so builders are not shared between requests.
     */
    private static final DocumentBuilderFactory DOC_BUILDER_FACTORY;

    private static final String RESOURCE_NAME = "PortletsAndCategories";

    static {
        DOC_BUILDER_FACTORY = DocumentBuilderFactory.newInstance();
    }

    private static final String ALL_PORTLETS_AND_CATEGORIES = "allPortletsAndCategories";
    private static final String CATEGORIES = "categories";
    private static final String PORTLETS = "portlets";
    private static final String CATEGORY = "category";
    private static final String PORTLET = "portlet";
    private static final String APPID = "appID";
    private static final String APPVERSION = "appVersion";
    private static final String ID = "id";
    private static final String CATEGORYID = "categoryID";
    private static final String TYPE = "type";
    private static final String CONTENT_TYPE = "contentType";
    private static final String APPLICATION_URL = "applicationURL";
    private static final String LINK = "link";
    private static final String CAPTION_ID = "captionID";
    private static final String CAPTION_STRING = "captionString";
    private static final String PREVIEW_ID = "previewID";
    private static final String PREVIEW_STRING = "previewString";
    private static final String PREVIEW_IMAGE = "previewImage";
    private static final String THUMBNAIL_IMAGE = "thumbnailImage";
    private static final String HELP_ID = "helpID";
    private static final String SHOW_CONFIGURE_MENU = "showConfigureMenu";
    private static final String SHOW_REPORT_MENU = "showReportMenu";
    private static final String SHOW_REFRESH_MENU = "showRefreshMenu";
    private static final String UI_DEF_VERSION = "uiDefVersion";
    private static final String UI_DEF_CATEGORY = "uiDefCategory";
    private static final String UI_DEF_NAME = "uiDefName";
    private static final String LEGACY_FILENAME = "legacyFileName";
    private static final String LEGACY_CLSID = "legacyClsID";
    private static final String SHORT_CATEGORY_STRING = "shortCategoryString";
    private static final String SHORT_CATEGORY_ID = "shortCategoryID";
    private static final String PARENT_ID = "parentID";
    private static final String VALUE = "value";
    /**
     * Key of the only entry the feed ever holds, since there are no rows to key by.
     */
    private static final String MOCK_KEY = "ALL";

    private static final String TITLE = "ALL Portlets and Categories";

    private static final Logger LOGGER = LoggerFactory.getLogger(PortletsAndCategoriesResourceKind.class);

    public PortletsAndCategoriesResourceKind (final ApplicationContext applicationContext,
                                              final ConnectionPool connectionPool,
                                              final String authToken) {
        super(applicationContext, connectionPool, authToken);

        // Every construction borrows a pooled connection to make sure the UI content table exists,
        // so creating this resource kind has a database side effect.
        createUIContentTableAndData(applicationContext);

    }
        /**
         * Delegates the table check and creation to UIContentResourceKind.doCreateTable, and
         * returns the connection in the finally block even when creation throws.
         */
        private void createUIContentTableAndData(final ApplicationContext context) {

        final Connection connection = getConnection();

        try {
            final JDBCDatabaseType databaseType = getDatabaseType();
            UIContentResourceKind.doCreateTable(context, connection, databaseType);

        } finally {
            freeConnection(connection);
        }

    }

    @Override
    protected SchemaResponse doSchema(final SDataRequest request, final Connection connection) {
        // The resource has no fixed schema, so any schema request fails with
        // MalformedURLException, whatever the request holds.
        throw new MalformedURLException("The " + "special request is not applicable to the specified " + "resource");
    }

    @Override
    protected ResourceResponse doTemplate(final SDataRequest request, final Connection connection)
        throws SQLException {

        // Template requests are rejected the same way, because the resource is computed and never
        // created by clients.
        throw new MalformedURLException("The " + "special request is not applicable to the specified " + "resource");
    }

    @Override
    protected ResourceResponse doGet(final SDataRequest request, final Connection connection) throws SQLException {

        // Only the last path element decides the request shape; an empty list would make get(-1)
        // throw IndexOutOfBoundsException.
        final List<ResourceElement> resource_path = request.getResourceElements();
        final ResourceElement resourceElement = resource_path.get(resource_path.size() - 1);

        final boolean is_single_record_request = resourceElement.getType() == ResourceElement.Type.Single;

        // A path that selects one entry is refused, so only the collection form reaches getFeed.
        if (is_single_record_request) {
            throw new MalformedURLException(" The " + "resource " + "" + "doesn't " + "support "
                                                + "entry " + "" + "request");
        }

        final SDataResponseFeed feed = getFeed(request);

        return new ResourceResponseImpl(feed, 200);
    }

    private SDataResponseFeed getFeed(final SDataRequest request) {

        // Calculate the categories
        final Map<String, CalculatedPortletCategory> calculatedCategories = new LinkedHashMap<String, CalculatedPortletCategory>();
        // Categories keep the iteration order of the returned map's values and are keyed by ID, so
        // the portlet loop below can look them up directly.
        final Map<String, PortletCategories> rawCategories = PortletCategoriesResourceKind.getPortletCategories(getApplicationContext());
        for (final PortletCategories rawCategory : rawCategories.values()) {
        	// Passes this resource kind so the category can use getCalculateFieldValue to resolve
        	// its texts once, at construction.
        	CalculatedPortletCategory category = new CalculatedPortletCategory(this, rawCategory);
        	// A second category with an ID already present replaces the stored value, but
        	// LinkedHashMap keeps the first insertion position, so each ID is written once.
        	calculatedCategories.put(category.getID(), category);
        }

        // Build the portlets, taking short category values and texts from their category
        PortletsService portletsService = AccpacPortalBridgeUtil.createPortletServiceInstance((SDataRequestImpl)request);
        // The returned portlets are changed in place by the setters below, and the same list is
        // later serialized.
        List<PortalPortlet> portlets = portletsService.getAuthorizedPortalPortlets();
        for (PortalPortlet portalPortlet : portlets) {
            final String categoryID = portalPortlet.getCategoryID();
            final CalculatedPortletCategory category = calculatedCategories.get(categoryID);
            // Portlets whose category ID has no match, including a null ID, keep their short
            // category fields, caption and preview unchanged but are still written to the XML.
            if (null != category) {
               portalPortlet.setShortCategoryID(category.getShortCategoryID());
               portalPortlet.setShortCategoryString(category.getShortCategoryString());
               // Example: an empty captionString with captionID "C1" becomes the translated text
               // for "C1", while a captionString of "Sales" stays "Sales".
               final String captionString = getCalculateFieldValue(portalPortlet.getCaptionString(), portalPortlet.getCaptionID() );
               portalPortlet.setCaptionString(captionString);
               final String previewString = getCalculateFieldValue(portalPortlet.getPreviewString(), portalPortlet.getPreviewID() );
               portalPortlet.setPreviewString(previewString);

            }
        }
        // The XML text ends up nested as the single child of a property named value, inside an
        // element named after this resource.
        List<SDataResourceElement> propertyElements = new ArrayList<SDataResourceElement>();

        Document doc = createDocument(Collections.unmodifiableCollection(calculatedCategories.values()), portlets);
        String content = XMLHelper.convertElementToString(doc.getDocumentElement());
        List<SDataResourceElement> cdataSections = new ArrayList<SDataResourceElement>();
        cdataSections.add(new SDataResourceElement(content));
        propertyElements.add(new SDataResourceElement(VALUE, cdataSections));

        SDataResourceElement sDataElement = new SDataResourceElement(getName(), propertyElements);

        // Uses the fixed key ALL and the fixed title, so the feed has exactly one entry no matter
        // how many portlets or categories exist.
        final SDataResponseEntry entry = new SDataResponseEntry(sDataElement, MOCK_KEY, null, false, null, null, TITLE,
                                                                Category.resource, false, false);

        final List<SDataResponseEntry> entries = new ArrayList<SDataResponseEntry>();
        entries.add(entry);

        // construct the SDataFeed object to return
        return new SDataResponseFeed(entries, null, request.getResourceSetURL(),
                                                             request.getFullURL(), null, Category.collection, false,
                                                             false);
    }

    /**
     * Returns the value if set, otherwise the translated text for the text id, if any.
     */
    private String getCalculateFieldValue(final String value, final String textId) {
		if (null == value || value.isEmpty()) {
			// Example traces: ("", "T1") gives getTransText("T1"), ("", "") gives "", (null, null)
			// gives null, and ("Hi", "T1") gives "Hi" without translation.
			return (null == textId || textId.isEmpty()) ? value : getTransText(textId);
		} else {
			return value;
		}
    }

    /**
     * Create XML Document
     *
     */
    private Document createDocument(final Collection<CalculatedPortletCategory> categories, final List<PortalPortlet> portlets) {
        Document doc = null;

        // Categories and portlets are appended to the root before the root is attached, so the
        // output order is always categories and then portlets.
        try {
            final DocumentBuilder builder = DOC_BUILDER_FACTORY.newDocumentBuilder();
            doc = builder.newDocument();

            // Root Elements
            final Element rootElement = doc.createElement(ALL_PORTLETS_AND_CATEGORIES);

            // Add the Categories element
            rootElement.appendChild(buildCategories(doc, categories));

            // Add the Portlets element
            rootElement.appendChild(buildPortlets(doc, portlets));

            // Populate the root
            doc.appendChild(rootElement);

            // Normalize it
            doc.getDocumentElement().normalize();
        } catch (final ParserConfigurationException e) {
            LOGGER.error("Unable to create the document: " + e.getMessage());
            // A builder configuration failure is logged and rethrown unchecked, so the request
            // fails instead of getFeed receiving a null document.
            throw new RuntimeException("Unable to create the document", e);
        }

        return doc;
    }


    /**
     * Emits one category element per calculated category, in map order; an empty collection gives
     * an empty categories element.
     */
    private Element buildCategories(final Document doc, final Collection<CalculatedPortletCategory> categories) {
        final Element categoriesElement = doc.createElement(CATEGORIES);

        for (final CalculatedPortletCategory category : categories) {
            categoriesElement.appendChild(buildCategory(doc, category));
        }

        return categoriesElement;
    }

    private Element buildPortlets(final Document doc, final List<PortalPortlet> portlets) {
        final Element portletsElement = doc.createElement(PORTLETS);

        // Emits one portlet element per authorized portlet, in the order the service returned
        // them, whether or not a category matched.
        for (PortalPortlet portalPortlet : portlets) {
            portletsElement.appendChild(buildPortlet(doc, portalPortlet));
        }

        return portletsElement;
    }


    private Element buildCategory(final Document doc, final CalculatedPortletCategory category) {
        final Element categoryElement = doc.createElement(CATEGORY);

        // Set the attributes for the element
        categoryElement.setAttribute(ID, category.getID());
        categoryElement.setAttribute(CAPTION_ID, category.getCaptionID());
        // The caption written here is the resolved text held by CalculatedPortletCategory, not the
        // raw value from the category record.
        categoryElement.setAttribute(CAPTION_STRING, category.getCaptionString());
        categoryElement.setAttribute(TYPE, category.getType());
        categoryElement.setAttribute(PARENT_ID, category.getParentID());

        return categoryElement;
    }


    private Element buildPortlet(final Document doc, final PortalPortlet portlet) {
        final Element portletElement = doc.createElement(PORTLET);

        // Set the attributes for the element
        portletElement.setAttribute(APPID, portlet.getAppID());
        portletElement.setAttribute(APPVERSION, portlet.getAppVersion());
        portletElement.setAttribute(ID, portlet.getID());
        portletElement.setAttribute(CATEGORYID, portlet.getCategoryID());
        portletElement.setAttribute(TYPE, portlet.getType());
        portletElement.setAttribute(CONTENT_TYPE, portlet.getContentType());
        portletElement.setAttribute(APPLICATION_URL, portlet.getApplicationURL());
        // The link attribute carries the same application URL as applicationURL, so the value is
        // exposed under both names.
        portletElement.setAttribute(LINK, portlet.getApplicationURL());
        portletElement.setAttribute(CAPTION_ID, portlet.getCaptionID());
        // Caption and preview strings hold translated text only for portlets whose category
        // matched in getFeed.
        portletElement.setAttribute(CAPTION_STRING, portlet.getCaptionString());
        portletElement.setAttribute(PREVIEW_ID, portlet.getPreviewID());
        portletElement.setAttribute(PREVIEW_STRING, portlet.getPreviewString());
        portletElement.setAttribute(PREVIEW_IMAGE, portlet.getPreviewImage());
        portletElement.setAttribute(THUMBNAIL_IMAGE, portlet.getThumbnailImage());
        portletElement.setAttribute(HELP_ID, portlet.getHelpID());
        portletElement.setAttribute(SHOW_CONFIGURE_MENU, portlet.getShowConfigureMenu());
        portletElement.setAttribute(SHOW_REFRESH_MENU, portlet.getShowRefreshMenu());
        portletElement.setAttribute(SHOW_REPORT_MENU, portlet.getShowReportMenu());
        portletElement.setAttribute(UI_DEF_CATEGORY, portlet.getUiDefCategory());
        portletElement.setAttribute(UI_DEF_VERSION, portlet.getUiDefVersion());
        portletElement.setAttribute(UI_DEF_NAME, portlet.getUiDefName());
        portletElement.setAttribute(LEGACY_FILENAME, portlet.getLegacyFileName());
        portletElement.setAttribute(LEGACY_CLSID, portlet.getLegacyClsID());
        // The short category values were taken from the portlet's category in getFeed
    	portletElement.setAttribute(SHORT_CATEGORY_ID, portlet.getShortCategoryID());
        portletElement.setAttribute(SHORT_CATEGORY_STRING, portlet.getShortCategoryString());

        return portletElement;
    }

    // Required by the superclass; this resource kind is not table-backed
    @Override
    protected List<FieldDefinition> getAllFields() { return null; }

    @Override
    protected String getCalculateFieldValue(final String value, final SDataRequest request, final ResultSet resultSet, final int fieldIndex) {
		// Unrelated to the private two-argument overload; doGet never reads a ResultSet, so this
		// row-based hook just returns null.
		return null;
	}

    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "PZLA_PREFER_ZERO_LENGTH_ARRAYS", justification = "not applicable")
    protected String[] getPrimaryKey() { return null; }

    @Override
    protected String getTableName() {
		return null;
	}

	@Override
    public boolean isUserSpecificResource() { return false; }

    @Override
    protected boolean supportDelete() { return false; }

    /**
     * GET is the only operation enabled, which matches doGet being the only data method that
     * produces a response.
     */
    @Override
    protected boolean supportGet() { return true; }

    @Override
    protected boolean supportPost() { return false; }

    @Override
    protected boolean supportPut() { return false; }

    @Override
    public String getName() { return RESOURCE_NAME; }

    /**
     * A portlet category with its caption and short category strings resolved.
     */
    private static class CalculatedPortletCategory {
    	
    	/**
    	 * ID, caption ID, parent ID, type and short category ID are read straight through from
    	 * this raw record on every call.
    	 */
    	private final PortletCategories rawCategory;
    	/**
    	 * Resolved once in the constructor, so later changes to the translation source are not
    	 * reflected in an existing instance.
    	 */
    	private final String captionString;
    	private final String shortCategoryString;
    	
    	/**
    	 * Both arguments are required; a null for either one throws NullPointerException naming
    	 * which argument was missing.
    	 */
    	public CalculatedPortletCategory(PortletsAndCategoriesResourceKind portletsAndCategoriesResourceKind, PortletCategories rawCategory) {
    		if (null == portletsAndCategoriesResourceKind)	{
    			throw new NullPointerException("portletsAndCategoriesResourceKind is null in CalculatedPortletCategory constructor");
    		}
    		if (null == rawCategory)	{
    			throw new NullPointerException("rawCategory is null in CalculatedPortletCategory constructor");
    		}
    		this.rawCategory = rawCategory;
   			this.captionString = portletsAndCategoriesResourceKind.getCalculateFieldValue(this.rawCategory.getCaptionString(), this.rawCategory.getCaptionID());
   			// Example: an empty short category string with shortCategoryID "S2" resolves to the
   			// translated text for "S2"; getFeed then copies the result onto matching portlets.
   			this.shortCategoryString = portletsAndCategoriesResourceKind.getCalculateFieldValue(this.rawCategory.getShortCategoryString(), this.rawCategory.getShortCategoryID());
    	}
    	
		public String getID() {
			return rawCategory.getID();
		}

		public String getCaptionID() {
			return rawCategory.getCaptionID();
		}

		public String getCaptionString() {
			return captionString;
		}

		public String getParentID() {
			return rawCategory.getParentID();
		}

		public String getType() {
			return rawCategory.getType();
		}

		public String getShortCategoryString() {
			return shortCategoryString;
		}

		public String getShortCategoryID() {
			return rawCategory.getShortCategoryID();
		}

    }
}
