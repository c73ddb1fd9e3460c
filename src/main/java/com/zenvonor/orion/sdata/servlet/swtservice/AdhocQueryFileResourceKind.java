/*
 * Lists the ad hoc query XML files a user can see and returns them as rows of 18 strings for the
 * resource-kind machinery. getAllRecords gets the domain codes for the request's program and
 * passes them to getDomainFiles. That method scans three kinds of folder: a template folder for
 * the user's language under the ad hoc folder path, and public and private folders under the
 * shared data set directory. Each file becomes one row whose category comes from the
 * domainCategories table built in the constructor, and whose link carries the encoded file name,
 * folder kind and domain. The column order of each row must match ALL_FIELDS.
 */
package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.accpac.sm.Program;
import com.zenvonor.orion.sdata.servlet.SDataHelper;
import com.zenvonor.orion.sdata.servlet.SDataRequest;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URLEncoder;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AdhocQueryFileResourceKind extends  AdhocQueryFileDefaultResouceKind
{
    private static final String RESOURCE_KIND_NAME = "AdhocQueryFile";
    /**
     * Maps a domain code to its three category IDs, keyed by "template", "public" and "private".
     */
    private final LinkedHashMap<String,LinkedHashMap<String,String>> domainCategories;
    

    /**
     * Accepts names ending in a dot plus the given extension, so "xml" matches "q.xml" but not
     * "qxml". The match is case-sensitive, so "Q.XML" is skipped.
     */
    private static class OnlyExt implements FilenameFilter 
    { 
        private String ext;

        public OnlyExt(String ext) 
        {
            this.ext = "." + ext;
        }

        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(ext);
        }
    }

    public AdhocQueryFileResourceKind(ApplicationContext context) {
        super(context);
        this.domainCategories = new LinkedHashMap<String, LinkedHashMap<String, String>>();
        // Each row is domain code, template category, public category, private category; for
        // example AR001 gets the public category ADHOC-AR1-PUBLIC.
        String[][] allSubCategories = new String[][] {
            {"AR001","ADHOC-AR1-TEMPLATE","ADHOC-AR1-PUBLIC","ADHOC-AR1-PRIVATE"},
            {"AP001","ADHOC-AP1-TEMPLATE","ADHOC-AP1-PUBLIC","ADHOC-AP1-PRIVATE"},
            {"GL001","ADHOC-GL1-TEMPLATE","ADHOC-GL1-PUBLIC","ADHOC-GL1-PRIVATE"},
            {"GL002","ADHOC-GL2-TEMPLATE","ADHOC-GL2-PUBLIC","ADHOC-GL2-PRIVATE"}
        };
        for(int i=0; i<allSubCategories.length; i++)
        {
            LinkedHashMap<String, String> oneDomain = new LinkedHashMap<String, String>();
            String domainName = allSubCategories[i][0];
            
            oneDomain.put("template", allSubCategories[i][1]);
            oneDomain.put("public", allSubCategories[i][2]);
            oneDomain.put("private", allSubCategories[i][3]);
            
            domainCategories.put(domainName,oneDomain);
        }
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "REC_CATCH_EXCEPTION",justification = "to be reviewed please")
    private String[][] getDomainFiles(String[] domains, SDataRequest request) 
    {
        // Both lookups go through the request's authorization token and throw
        // UnauthorizedException when the token, program, user ID or language is missing, so no
        // folder is scanned for such a request.
        UserInfo userInfo = context.getUserInfoFromRequest(request);
        String userID = userInfo.getID();
        String userLanguage = userInfo.getLanguage();
        String sharedDataSetFolder = context.getProgramFromRequest(request).getSession().getSharedDataSet().getDirectory();
        // * 1. Find all domain directories
        // * 2. In each domain directory
        // * 3. Get all xml files
        String[] folders = {"template","public","private"};
        
        ArrayList<String[]> arrFiles = new ArrayList<String[]>();
        try 
        {
            // The folder loop is outside the domain loop, so rows come out grouped by folder kind:
            // every domain's templates first, then public files, then private ones.
            for (int j=0; j < folders.length; j++)
            for (int i=0; i< domains.length; i++) 
            {
                String domain = domains[i];
                File directory;
                String category;
                if (folders[j].equalsIgnoreCase("template"))
                {
                    // Templates are split by user language under the ad hoc folder. Public files
                    // sit under the shared data set's inquiry60a area, and private files add the
                    // user ID as a level, so each user's private folder is separate.
                    directory = new File(SDataHelper.createFilePath(getAdhocFolderPath(), "template", userLanguage, domain));
                    // The domain must be one of the codes in domainCategories for this category
                    // lookup to find an entry.
                    category = domainCategories.get(domain).get("template");
                }
                else
                if (folders[j].equalsIgnoreCase("public"))
                {
                    directory = new File(SDataHelper.createFilePath(sharedDataSetFolder, "inquiry60a","public",domain));
                    category = domainCategories.get(domain).get("public");
                }
                else
                if (folders[j].equalsIgnoreCase("private"))
                {
                    directory = new File(SDataHelper.createFilePath(sharedDataSetFolder, "inquiry60a","private",userID,domain));
                    category = domainCategories.get(domain).get("private");
                }
                else
                    throw new RuntimeException("invalid adhoc query file type");

                // File.list returns null when the path is not a readable directory, so a domain
                // without a folder of this kind adds no rows.
                String[] filename = directory.list(new OnlyExt("xml"));
                if (filename!=null)
                for(String strFileName:filename)
                {
                    StringBuilder sbURL = new StringBuilder();
                    sbURL.append("inquiry60a/adhoc.html?filename=");
                    // Each part is URL-encoded as UTF-8; for example file "My Query.xml", type
                    // template and domain AR001 give
                    // inquiry60a/adhoc.html?filename=My+Query.xml&type=template&domain=AR001.
                    sbURL.append(URLEncoder.encode(strFileName, "UTF-8"));
                    sbURL.append("&type=");
                    sbURL.append(URLEncoder.encode(folders[j], "UTF-8"));
                    sbURL.append("&domain=");
                    sbURL.append(URLEncoder.encode(domain, "UTF-8"));
                    String url = sbURL.toString();
                    String[] one = new String[18];                 
                    one[0] = strFileName; //ID
                    one[1] = "";//captionID
                    // The filter guarantees a dot, so lastIndexOf is never -1 here; "My Query.xml"
                    // becomes the caption "My Query".
                    one[2] = strFileName.substring(0,strFileName.lastIndexOf('.')); //caption - file name without extension
                    if (folders[j].equalsIgnoreCase("template"))
                        one[3] = "6"; //type - template
                    else
                        one[3] = "7"; //type - public or private
                    one[4] = "1"; //contentType
                    one[5] = " ";//thumbnailImage - blank string as default image
                    one[6] = " ";//previewImage - blank string as default image
                    one[7] = "false";//showConfigureMenu
                    one[8] = "false";//showReportMenu
                    one[9] = "false";//showRefreshMenu
                    one[10] = category;//categoryID
                    one[11] = "";//uiDefVersion
                    one[12] = "";//uiDefCategory
                    one[13] = "";//uiDefName
                    one[14] = url;//applicationURL
                    one[15] = url;//link
                    one[16] = category;//shortCategoryString 
                    one[17] = "";//shortCategoryID
                    arrFiles.add(one);
                }
            }
        } 
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        
        // The preallocated rows are replaced by the list's rows, so the row count equals the
        // number of files found, and zero files give an empty array.
        String[][] records = new String[arrFiles.size()][18];
        for (int i=0; i<arrFiles.size();i++)
            records[i] = arrFiles.get(i);
         
        return records;
    }
    
    @Override
    public String getInstance() {
        return Integer.valueOf(hashCode()).toString();
    }

    @Override
    public String getName() {
        return RESOURCE_KIND_NAME;
    }

    @Override
    protected List<QDFFieldDefinition> getAllFields() {
        return ALL_FIELDS;
    }
    
    @Override
    protected String[][] getAllRecords(Program program, SDataRequest request)
    {
        // 1. Get domain list
        // 2. Get domain files
        return getDomainFiles(new AdhocDomains().getDomains(program),request);
    }

    /**
     * Definitions are in the same order as the row indices filled in getDomainFiles: index 0 is
     * the id, 3 the integer type, 10 and 16 the category, 14 and 15 the URL.
     */
    private static final List<QDFFieldDefinition> ALL_FIELDS = new ArrayList<QDFFieldDefinition>()
    {
        {
            add(new QDFFieldDefinition("id", Types.VARCHAR, 50, false) {}); //ID
            add(new QDFFieldDefinition("captionID", Types.VARCHAR, 50, true)); //captionID
            add(new QDFFieldDefinition("captionString", Types.VARCHAR, 50, false)); //caption
            add(new QDFFieldDefinition("type", Types.INTEGER, 0, false)); //type
            add(new QDFFieldDefinition("contentType", Types.INTEGER, 0, false)); //contentType
            add(new QDFFieldDefinition("thumbnailImage", Types.VARCHAR, 50, false)); //thumbnailImage
            add(new QDFFieldDefinition("previewImage", Types.VARCHAR, 50, false)); //previewImage
            add(new QDFFieldDefinition("showConfigureMenu", Types.BOOLEAN, 0, false)); //showConfigureMenu
            add(new QDFFieldDefinition("showReportMenu", Types.BOOLEAN, 0, false)); //showReportMenu
            add(new QDFFieldDefinition("showRefreshMenu", Types.BOOLEAN, 0, false)); //showRefreshMenu
            add(new QDFFieldDefinition("categoryID", Types.VARCHAR, 50, true)); //categoryID
            add(new QDFFieldDefinition("uiDefVersion", Types.VARCHAR, 50, true)); //uiDefVersion
            add(new QDFFieldDefinition("uiDefCategory", Types.VARCHAR, 50, true)); //uiDefCategory
            add(new QDFFieldDefinition("uiDefName", Types.VARCHAR, 50, true)); //uiDefName
            add(new QDFFieldDefinition("applicationURL", Types.VARCHAR, 200, false)); //applicationURL
            add(new QDFFieldDefinition("link", Types.VARCHAR, 200, false)); //link
            add(new QDFFieldDefinition("shortCategoryString", Types.VARCHAR, 10, false)); //shortCategoryString
            add(new QDFFieldDefinition("shortCategoryID", Types.VARCHAR, 50, true)); //shortCategoryID
        }
    };
}
