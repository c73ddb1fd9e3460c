package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.orion.sdata.servlet.JDBCResourceKind;
import com.zenvonor.orion.sdata.servlet.MalformedURLException;
import com.zenvonor.orion.sdata.servlet.NotFoundException;
import com.zenvonor.orion.sdata.servlet.ResourceElement;
import com.zenvonor.orion.sdata.servlet.ResourceResponse;
import com.zenvonor.orion.sdata.servlet.ResourceResponseImpl;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;
import com.zenvonor.orion.sdata.servlet.SDataResponseEntry;
import com.zenvonor.orion.sdata.servlet.SDataResponseFeed;
import com.zenvonor.orion.sdata.servlet.SchemaResponse;
import com.zenvonor.orion.sdata.servlet.XMLHelper;
import com.zenvonor.orion.sdata.servlet.swtservice.tablebuilder.FieldDefinition;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Serves the UI definition files, read only. A definition is the XML file
 * {@code <uiDefinitions>/<version>/<category>/<name>.xml} under the UI definitions base path, and
 * its key is {@code 'version;category;name'}, the uiDefVersion, uiDefCategory and uiDefName that
 * pages and portlets carry. An entry holds those three properties and the normalized document as
 * text in the value property; the feed lists every definition, by version, category and name.
 */
public class UIDefinitionResourceKind extends JDBCResourceKind {

    private static final String RESOURCE_KIND_NAME = "UIDefinition";

    private static final String VERSION = "version";
    private static final String CATEGORY = "category";
    private static final String NAME = "name";
    private static final String VALUE = "value";

    private static final String[] PRIMARY_KEY_COLUMNS = {VERSION, CATEGORY, NAME};

    private static final String KEY_SEGMENT_SEPARATOR = ";";

    private static final String FILE_EXTENSION = ".xml";

    /**
     * Reads of UI definition files made with the lock go one at a time, through the parser
     * factory that XMLHelper shares. The feed holds it across its whole walk.
     */
    private static final Object FILE_LOCK = new Object();

    public UIDefinitionResourceKind(ApplicationContext applicationContext, ConnectionPool connectionPool, String authToken) {
        super(applicationContext, connectionPool, authToken);
    }

    /**
     * Reads a UI definition file; the document comes back normalized.
     *
     * @param inputFilePath the file
     * @param useLock true to read it under the lock of the UI definition files, false when the
     *            caller already holds it
     * @return the document of the file
     */
    protected Document getFileAsNormalizedDOM(File inputFilePath, boolean useLock) {
        if (useLock) {
            synchronized (FILE_LOCK) {
                return XMLHelper.loadXMLDocument(inputFilePath.getPath());
            }
        }
        return XMLHelper.loadXMLDocument(inputFilePath.getPath());
    }

    @Override
    protected SchemaResponse doSchema(SDataRequest request, Connection connection) {
        throw new MalformedURLException("The special request is not applicable to the specified resource");
    }

    @Override
    protected ResourceResponse doTemplate(SDataRequest request, Connection connection) throws SQLException {
        throw new MalformedURLException("The special request is not applicable to the specified resource");
    }

    @Override
    protected ResourceResponse doGet(SDataRequest request, Connection connection) throws SQLException {
        List<ResourceElement> resourcePath = request.getResourceElements();
        // Only the last element of the resource path decides between one entry and the feed.
        ResourceElement finalElement = resourcePath.get(resourcePath.size() - 1);

        if (finalElement.getType() == ResourceElement.Type.Single) {
            return new ResourceResponseImpl(getEntry(request, finalElement.getKey()), 200);
        }

        return new ResourceResponseImpl(getFeed(request), 200);
    }

    /**
     * The entry of the definition named by the key.
     */
    private SDataResponseEntry getEntry(SDataRequest request, String key) {
        String[] segments = splitResourceSelectorKeyIntoSegments(key);
        // The key must split into exactly the three segments of the key columns. For example,
        // 'a;b' is rejected as malformed.
        if (segments == null || segments.length != PRIMARY_KEY_COLUMNS.length) {
            throw new MalformedURLException("A UI definition is selected by the key 'version;category;name'");
        }
        // Each segment is checked before any path is built, so a segment such as ".." or "a/b"
        // cannot reach a file outside its parent directory. Such a key gets the same
        // NotFoundException as a missing file.
        for (String segment : segments) {
            if (!isPlainName(segment)) {
                throw new NotFoundException("The requested UI definition is not found");
            }
        }

        // For example, the key '7;forms;main' reads <base>/7/forms/main.xml.
        File file = new File(new File(new File(getBaseDirectory(), segments[0]), segments[1]), segments[2] + FILE_EXTENSION);
        // isFile is false for a missing path and for a directory named like a definition.
        if (!file.isFile()) {
            throw new NotFoundException("The requested UI definition is not found");
        }

        // The caller holds no lock, so the read takes it.
        return createEntry(request, segments[0], segments[1], segments[2], getFileAsNormalizedDOM(file, true));
    }

    /**
     * The feed of all definitions, by version, category and name.
     */
    private SDataResponseFeed getFeed(SDataRequest request) {
        List<SDataResponseEntry> entries = new ArrayList<SDataResponseEntry>();

        // The lock is held for the whole walk, so the files inside are read with useLock false.
        synchronized (FILE_LOCK) {
            for (File versionDirectory : listSorted(getBaseDirectory())) {
                if (!versionDirectory.isDirectory() || versionDirectory.isHidden()) {
                    continue;
                }
                for (File categoryDirectory : listSorted(versionDirectory)) {
                    if (!categoryDirectory.isDirectory() || categoryDirectory.isHidden()) {
                        continue;
                    }
                    for (File file : listSorted(categoryDirectory)) {
                        String fileName = file.getName();
                        if (!file.isFile() || file.isHidden() || !fileName.endsWith(FILE_EXTENSION)) {
                            continue;
                        }
                        // Strips the extension, so "main.xml" gives the name "main".
                        String name = fileName.substring(0, fileName.length() - FILE_EXTENSION.length());
                        entries.add(createEntry(request, versionDirectory.getName(), categoryDirectory.getName(), name,
                                getFileAsNormalizedDOM(file, false)));
                    }
                }
            }
        }

        return new SDataResponseFeed(entries, null, request.getResourceSetURL(), request.getFullURL());
    }

    private SDataResponseEntry createEntry(SDataRequest request, String version, String category, String name,
            Document document) {
        // The key is built in the same order and with the same separator that getEntry splits,
        // version;category;name.
        String key = version + KEY_SEGMENT_SEPARATOR + category + KEY_SEGMENT_SEPARATOR + name;
        // For example, the resources URL followed by ('7;forms;main').
        String relativeUrl = request.getResourcesURL() + "('" + key + "')";

        List<SDataResourceElement> contents = new ArrayList<SDataResourceElement>();
        contents.add(new SDataResourceElement(VERSION, version));
        contents.add(new SDataResourceElement(CATEGORY, category));
        contents.add(new SDataResourceElement(NAME, name));
        List<SDataResourceElement> cdataSections = new ArrayList<SDataResourceElement>();
        // The value property holds the whole root element as text, in one nested element.
        cdataSections.add(new SDataResourceElement(XMLHelper.convertElementToString(document.getDocumentElement())));
        contents.add(new SDataResourceElement(VALUE, cdataSections));

        SDataResourceElement element = new SDataResourceElement(getName(), contents, key, relativeUrl);
        return new SDataResponseEntry(element, key, null, false);
    }

    private File getBaseDirectory() {
        return new File(getApplicationContext().getUIDefinitionsBasePath());
    }

    /**
     * A key segment must name a file or directory inside its parent, not a path.
     */
    private static boolean isPlainName(String segment) {
        return !segment.isEmpty() && !segment.equals(".") && !segment.equals("..")
                && segment.indexOf('/') < 0 && segment.indexOf('\\') < 0 && segment.indexOf(File.separatorChar) < 0;
    }

    private static File[] listSorted(File directory) {
        File[] files = directory.listFiles();
        // listFiles returns null when the path is not a readable directory. An empty array means a
        // missing base directory gives an empty feed instead of an exception.
        if (files == null) {
            return new File[0];
        }
        // File sorting compares path names as strings, so "10" sorts before "9". On Unix case is
        // significant; on Windows it is not.
        Arrays.sort(files);
        return files;
    }

    /**
     * Not table backed: the definitions come from files.
     */
    @Override
    protected String getTableName() {
        return null;
    }

    @Override
    protected String[] getPrimaryKey() {
        // The order must match the key segments: version, category, name.
        return PRIMARY_KEY_COLUMNS;
    }

    @Override
    public String getName() {
        return RESOURCE_KIND_NAME;
    }

    /**
     * Not table backed: there are no field definitions.
     */
    @Override
    protected List<FieldDefinition> getAllFields() {
        return null;
    }

    /**
     * Never used for this kind, since there is no result set to read.
     */
    @Override
    protected String getCalculateFieldValue(String value, SDataRequest request, ResultSet resultSet, int fieldIndex) {
        return value;
    }

    @Override
    public boolean isUserSpecificResource() {
        return false;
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
}
