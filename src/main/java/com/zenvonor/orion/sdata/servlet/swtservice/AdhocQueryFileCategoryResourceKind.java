/*
 * Serves the ad hoc query category tree as a read-only resource kind. Each domain contributes four
 * seven-column rows: a root category and three children for templates, public and private queries,
 * whose parentID column points at the root. getAllRecords first rewrites the caption column of the
 * shared static rows with text in the user's language. It then asks AdhocDomains which domain IDs
 * are active and permitted and returns their rows, which the base class filters and pages.
 */
package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.accpac.sm.Program;
import com.zenvonor.orion.sdata.servlet.LanguageResource;
import com.zenvonor.orion.sdata.servlet.SDataRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AdhocQueryFileCategoryResourceKind extends AdhocQueryFileDefaultResouceKind {

    private static final String RESOURCE_KIND_NAME = "AdhocQueryFileCategories";

    public static final String AR_DOMAIN_ROOT = "ADHOC-AR";
    public static final String AP_DOMAIN_ROOT = "ADHOC-AP";
    public static final String GL_DOMAIN_ROOT = "ADHOC-GL";
    public static final String GL_DOMAIN2_ROOT = "ADHOC-GL2";

    public static final String AR_DOMAIN_SUB_TEMPLATE = "ADHOC-AR1-TEMPLATE";
    public static final String AP_DOMAIN_SUB_TEMPLATE = "ADHOC-AP1-TEMPLATE";
    public static final String GL_DOMAIN_SUB_TEMPLATE = "ADHOC-GL1-TEMPLATE";
    public static final String GL_DOMAIN2_SUB_TEMPLATE = "ADHOC-GL2-TEMPLATE";

    public static final String AR_DOMAIN_SUB_PUBLIC = "ADHOC-AR1-PUBLIC";
    public static final String AP_DOMAIN_SUB_PUBLIC = "ADHOC-AP1-PUBLIC";
    public static final String GL_DOMAIN_SUB_PUBLIC = "ADHOC-GL1-PUBLIC";
    public static final String GL_DOMAIN2_SUB_PUBLIC = "ADHOC-GL2-PUBLIC";

    public static final String AR_DOMAIN_SUB_PRIVATE = "ADHOC-AR1-PRIVATE";
    public static final String AP_DOMAIN_SUB_PRIVATE = "ADHOC-AP1-PRIVATE";
    public static final String GL_DOMAIN_SUB_PRIVATE = "ADHOC-GL1-PRIVATE";
    public static final String GL_DOMAIN2_SUB_PRIVATE = "ADHOC-GL2-PRIVATE";

    /**
     * Type column values: root and template rows carry TYPE_FROM_TEMPLATE, public and private rows
     * carry TYPE_SAVED.
     */
    public static final String TYPE_FROM_TEMPLATE = "6";
    public static final String TYPE_SAVED = "7";

    /**
     * Every row puts parentID_none in its second column, which ALL_FIELDS names captionID, so that
     * column is always empty.
     */
    private static final String captionID_none = "";
    private static final String parentID_none = "";

    /**
     * Maps each domain ID to its rows. It is rebuilt on each setup call and only read by key, so
     * output order follows the domain IDs rather than this map.
     */
    private LinkedHashMap<String, String[][]> domainRecords = new LinkedHashMap<String, String[][]>();

    /**
     * Columns follow ALL_FIELDS by position: id, captionID, captionString, parentID, type,
     * shortCategoryString, shortCategoryID. Row 0 is the root, with an empty parentID. Rows 1 to 3
     * name the root as parent and repeat it as shortCategoryString. The captions here are replaced
     * by setup before any rows are returned.
     */
    private static final String[][] recordsAR001 = {
            {AR_DOMAIN_ROOT, parentID_none,                   "xA/R Customers and Transactions", "", TYPE_FROM_TEMPLATE, AR_DOMAIN_ROOT,"" },
            {AR_DOMAIN_SUB_TEMPLATE, parentID_none,           "xQuery Templates",  AR_DOMAIN_ROOT, TYPE_FROM_TEMPLATE, AR_DOMAIN_ROOT, ""},
            {AR_DOMAIN_SUB_PUBLIC, parentID_none,             "xPublic Queries",   AR_DOMAIN_ROOT, TYPE_SAVED,         AR_DOMAIN_ROOT,"" },
            {AR_DOMAIN_SUB_PRIVATE, parentID_none,            "xPrivate Queries",  AR_DOMAIN_ROOT, TYPE_SAVED,         AR_DOMAIN_ROOT, ""},
    };

    private static final String[][] recordsAP001 = {
            {AP_DOMAIN_ROOT, parentID_none,                   "xA/P Vendors and Transactions", "", TYPE_FROM_TEMPLATE, AP_DOMAIN_ROOT,"" },
            {AP_DOMAIN_SUB_TEMPLATE, parentID_none,           "xQuery Templates",  AP_DOMAIN_ROOT, TYPE_FROM_TEMPLATE, AP_DOMAIN_ROOT, ""},
            {AP_DOMAIN_SUB_PUBLIC, parentID_none,             "xPublic Queries",   AP_DOMAIN_ROOT, TYPE_SAVED,         AP_DOMAIN_ROOT,"" },
            {AP_DOMAIN_SUB_PRIVATE, parentID_none,            "xPrivate Queries",  AP_DOMAIN_ROOT, TYPE_SAVED,         AP_DOMAIN_ROOT, ""},
    };

    private static final String[][] recordsGL001 = {
            {GL_DOMAIN_ROOT, parentID_none,                   "xG/L Accounts and Net Changes", "", TYPE_FROM_TEMPLATE, GL_DOMAIN_ROOT,"" },
            {GL_DOMAIN_SUB_TEMPLATE, parentID_none,           "xQuery Templates",  GL_DOMAIN_ROOT, TYPE_FROM_TEMPLATE, GL_DOMAIN_ROOT, ""},
            {GL_DOMAIN_SUB_PUBLIC, parentID_none,             "xPublic Queries",   GL_DOMAIN_ROOT, TYPE_SAVED,         GL_DOMAIN_ROOT,"" },
            {GL_DOMAIN_SUB_PRIVATE, parentID_none,            "xPrivate Queries",  GL_DOMAIN_ROOT, TYPE_SAVED,         GL_DOMAIN_ROOT, ""},
    };

    private static final String[][] recordsGL002 = {
            {GL_DOMAIN2_ROOT, parentID_none,                   "xG/L Accounts and Transactions", "", TYPE_FROM_TEMPLATE, GL_DOMAIN2_ROOT,"" },
            {GL_DOMAIN2_SUB_TEMPLATE, parentID_none,           "xQuery Templates",  GL_DOMAIN2_ROOT, TYPE_FROM_TEMPLATE, GL_DOMAIN2_ROOT, ""},
            {GL_DOMAIN2_SUB_PUBLIC, parentID_none,             "xPublic Queries",   GL_DOMAIN2_ROOT, TYPE_SAVED,         GL_DOMAIN2_ROOT,"" },
            {GL_DOMAIN2_SUB_PRIVATE, parentID_none,            "xPrivate Queries",  GL_DOMAIN2_ROOT, TYPE_SAVED,         GL_DOMAIN2_ROOT, ""},
    };


    /**
     * Fills column 2 of the rows with localized text for languageCode and maps each domain ID to
     * its rows. The arrays written are static, so the captions last written are the ones every
     * instance sees until the next call.
     */
    private void setup(String languageCode) {

        domainRecords = new LinkedHashMap<String, String[][]>();

        // Root captions come from per-domain message keys; the three child captions are shared by
        // all four domains.
        String arDomainName = LanguageResource.getInstance().getMessage("inquiry60a", languageCode,"titlDomainAR1");
        String apDomainName = LanguageResource.getInstance().getMessage("inquiry60a", languageCode,"titlDomainAP1");
        String gl1DomainName = LanguageResource.getInstance().getMessage("inquiry60a", languageCode,"titlDomainGL1");
        String gl2DomainName = LanguageResource.getInstance().getMessage("inquiry60a", languageCode,"titlDomainGL2");

        recordsAR001[0][2] = arDomainName;
        recordsAP001[0][2] = apDomainName;

        recordsGL001[0][2] = gl2DomainName;
        recordsGL002[0][2] = gl1DomainName;

        String templateQueryTitle = LanguageResource.getInstance().getMessage("inquiry60a", languageCode, "menuCategoryQueryTemplates");
        String publicQueryTitle = LanguageResource.getInstance().getMessage("inquiry60a", languageCode, "menuCategoryPublicQueries");
        String privateQueryTitle = LanguageResource.getInstance().getMessage("inquiry60a", languageCode, "menuCategoryPrivateQueries");

        recordsAR001[1][2] = templateQueryTitle;
        recordsAR001[2][2] = publicQueryTitle;
        recordsAR001[3][2] = privateQueryTitle;

        recordsAP001[1][2] = templateQueryTitle;
        recordsAP001[2][2] = publicQueryTitle;
        recordsAP001[3][2] = privateQueryTitle;

        recordsGL001[1][2] = templateQueryTitle;
        recordsGL001[2][2] = publicQueryTitle;
        recordsGL001[3][2] = privateQueryTitle;

        recordsGL002[1][2] = templateQueryTitle;
        recordsGL002[2][2] = publicQueryTitle;
        recordsGL002[3][2] = privateQueryTitle;

        domainRecords.put("AR001",recordsAR001);
        domainRecords.put("AP001",recordsAP001);
        domainRecords.put("GL001",recordsGL001);
        domainRecords.put("GL002",recordsGL002);
    }

    /**
     * Field order here fixes the column order of every record and of the schema, since the base
     * class reads record[i] as field i.
     */
    private static final List<QDFFieldDefinition> ALL_FIELDS;

    static {
        ALL_FIELDS = new ArrayList<QDFFieldDefinition>() {{
            add(new QDFFieldDefinition("id", 12, 50, false) {});
            add(new QDFFieldDefinition("captionID", 12, 50,true));
            add(new QDFFieldDefinition("captionString", 12, 50,false));
            add(new QDFFieldDefinition("parentID", 12, 50,false));
            add(new QDFFieldDefinition("type", 4, 0,false));
            add(new QDFFieldDefinition("shortCategoryString", 12, 10,false));
            add(new QDFFieldDefinition("shortCategoryID", 12, 50,false));

        }};
    }


    public AdhocQueryFileCategoryResourceKind(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    @Override
    public String getInstance() {
        return Integer.valueOf(this.hashCode()).toString();
    }

    @Override
    public String getName() {
        return RESOURCE_KIND_NAME;
    }

    @Override
    protected List<QDFFieldDefinition> getAllFields() {
        return ALL_FIELDS;
    }

    /**
     * Returns the category records of every domain that is active and permitted for the program.
     */
    @Override
    protected String[][] getAllRecords(Program program, SDataRequest request) {

        // Captions are refreshed on every request so the rows carry the requesting user's
        // language.
        String strLanguage = context.getUserInfoFromRequest(request).getLanguage();
        setup(strLanguage);

        List<String[]> records = new ArrayList<String[]>();
        // Rows are appended domain by domain in the order AdhocDomains returns, root first. For
        // example, with AR001 and GL001 permitted the result has 8 rows: AR's four, then GL's
        // four. A fresh AdhocDomains is made on each call, so its cached active-application list
        // lasts only for this request.
        for (String domainID: new AdhocDomains().getDomains(program)) {
            String[][] keyRecords = domainRecords.get(domainID);
            // Skips any domain ID that has no rows here.
            if (null != keyRecords) {
                for (String[] keyRec: keyRecords) {
                    records.add(keyRec);
                }
            }
        }

        // toArray fills this array because its length equals the list size. The returned rows are
        // references to the static arrays themselves.
        String[][] result = new String[records.size()][7];  // 7 for columns on table
        return records.toArray(result);
    }

}
