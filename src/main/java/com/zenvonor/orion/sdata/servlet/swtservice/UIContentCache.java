package com.zenvonor.orion.sdata.servlet.swtservice;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to get Strings from the UIContent table.
 */
@SuppressWarnings("PMD")
public final class UIContentCache {
    
    private static final String DEFAULT_LANGUAGE = "eng";
    private static final String APP_CATEGORY = "-";
    /**
     * Joins key segments; ids or categories that themselves contain '_' cannot be told apart from
     * extra segments.
     */
    private static final String DELIMITER = "_";
    private static final String SQL = "SELECT * FROM " + UIContentResourceKind.RESOURCE_KIND_TABLE_NAME;
    
    private static final String VERSION = "version";
    private static final String LANGUAGE_CODE = "languageCode";
    private static final String CATEGORY = "category";
    private static final String ID = "id";
    private static final String VALUE = "value";
    
    /**
     * Null until built; replaced as a whole by buildCache and reset by invalidate, never changed
     * in place.
     */
    private static Map<String, String> cache = null;
    private static final Logger LOGGER = LoggerFactory.getLogger(UIContentCache.class);
    
    /**
     * Hidden constructor; this class only has static members.
     */
    private UIContentCache() {
        //hidden
    }

    /**
     * This method can be called to build the in memory cache on demand.
     *
     * @param connection
     *         Database connection
     */
    public static synchronized void createUIContentCache(final Connection connection) {
        // Builds only once; after invalidate the next call builds it again from the table.
        if (cache == null) {
            buildCache(connection);
        }
    }

    /**
     * This method returns a string for the given uiContent.
     *
     * @param textID
     *         The ID of the uiContent, made of two or three segments joined by '_'.
     * @param languageCode
     *         The language code e.g. eng.
     * @return text
     */
    public static String getString(final String textID, final String languageCode) {

        if (textID == null || textID.isEmpty()) {
            throw new IllegalArgumentException("The textID is null or empty");
        }
        if (languageCode == null || languageCode.isEmpty()) {
            throw new IllegalArgumentException("The language Code is null or empty");
        }
        // The -1 limit keeps trailing empty segments, so "A_B_" splits into three parts and passes
        // the count check instead of silently becoming two.
        String[] keys = textID.split(DELIMITER, -1);
        return getStringByKeySegments(keys, languageCode);
    }
    
    /**
     * Get a particular string from the cache.
     *
     * @param version
     *            the swt version, can't be null, must not be empty
     * @param languageCode
     *            the language code, can't be null, must not be empty
     * @param category
     *            the category, can't be null, use '-' (hyphen) to get app-wide
     *            strings
     * @param id
     *            the string id mapped to the key, can't be null, must not be empty
     * @return string The resulting string, possibly <code>null</code> when no
     *         entry was found for the given key.
     * @throws IllegalArgumentException
     *             if any of the parameters are not filled
     */
    public static String getString(final String version, final String languageCode, 
            final String category, final String id) {

        if (version == null || version.isEmpty()) {
            throw new IllegalArgumentException("The version is null or empty");
        }
        if (languageCode == null || languageCode.isEmpty()) {
            throw new IllegalArgumentException("The language Code is null or empty");
        }
        if (category == null || category.isEmpty()) {
            throw new IllegalArgumentException("The category is null or empty");
        }
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("The id is null or empty");
        }
        String[] keys;
        // The app-wide category "-" is left out of the key, matching how buildCache stores rows
        // with that category.
        if(category.equals(APP_CATEGORY)) {
            keys = new String[] {version, id};
        } else {
            keys = new String[] {version, category, id};
        }
        return getStringByKeySegments(keys, languageCode);
    }

    /**
     * Discard internal cache.
     */
    public static synchronized void invalidate() {
        cache = null;
    }

    /**
     * Private helper to check all parameters and to build the key for the cache.
     *
     * @param keySegments
     *            keysegments to use for key building
     * @param languageCode
     *            the current language code
     * @return the string
     */
    private static String getStringByKeySegments(final String[] keySegments, final String languageCode) {
        if (null == keySegments) {
            throw new NullPointerException("The keys array is null");
        }
        if (keySegments.length != 2 && keySegments.length != 3) {
            throw new IllegalArgumentException("The key segments are invalid (may be caused by an invalid text ID)");
        }

        // first try with language
        String cacheKey = buildKey(keySegments, languageCode);
        // Throws NullPointerException if the cache was never built or was just invalidated;
        // createUIContentCache must run first.
        String value = cache.get(cacheKey);

        // if no value was found, then try with default language
        if ((value == null || value.isEmpty()) && !DEFAULT_LANGUAGE.equals(languageCode)) {
            cacheKey = buildKey(keySegments, DEFAULT_LANGUAGE);
            value = cache.get(cacheKey);
        }
        return value;
    }

    /**
     * Joins all key segments to a String for cache querying.
     *
     * @param keySegments
     *            all the key segments. can be 2 or 3 segments
     * @param languageCode
     *            language code
     * @return a key String
     */
    private static String buildKey(final String[] keySegments, final String languageCode) {
        int numberOfSegments = keySegments.length;
        StringBuilder sb = new StringBuilder();
        // The language goes after the first segment: {"V1","CAT","ID"} with "eng" becomes
        // "V1_eng_CAT_ID", and {"V1","ID"} becomes "V1_eng_ID", the same layout buildCache writes.
        for (int i = 0; i < numberOfSegments; i++) {
            sb.append(keySegments[i]);
            if (i != numberOfSegments - 1) {
                sb.append(DELIMITER);
            }
            // insert language code after first segment
            if (i == 0) {
                sb.append(languageCode);
                sb.append(DELIMITER);
            }
        }
        return sb.toString();
    }

    /**
     * Build the cache (one time) and store the result in an unmodifiableMap.
     *
     * @param connection
     *            the database connection
     */
    private static void buildCache(final Connection connection) {
        String version;
        String languageCode;
        String category;
        String id;
        String value;
        // Filled in a local map and only published once it is complete, so readers never see a
        // half-built cache.
        Map<String, String> cache = new HashMap<String, String>();

        try (PreparedStatement ps = connection.prepareStatement(SQL)) {
            try (ResultSet resultSet = ps.executeQuery()) {
                while (resultSet.next()) {
                    version = resultSet.getString(VERSION);
                    languageCode = resultSet.getString(LANGUAGE_CODE);
                    category = resultSet.getString(CATEGORY);
                    id = resultSet.getString(ID);
                    
                    StringBuilder sb = new StringBuilder();
                    sb.append(version);
                    sb.append(DELIMITER);
                    sb.append(languageCode);
                    sb.append(DELIMITER);
                    // The category is trimmed only for this comparison; a non app-wide category is
                    // appended untrimmed. A null category throws here.
                    if (!APP_CATEGORY.equals(category.trim())) {
                        sb.append(category);
                        sb.append(DELIMITER);
                    }
                    sb.append(id);
                    
                    value = resultSet.getString(VALUE);
                    // A later row with the same key replaces the earlier value.
                    cache.put(sb.toString(), value);
                }
                // after all values are put into the map, it should not be modified anymore.
                UIContentCache.cache = Collections.unmodifiableMap(cache);
            }
        } catch (SQLException exception) {
            // Only the message is logged, and the rethrown exception does not chain the
            // SQLException as its cause.
            LOGGER.error(exception.getMessage());
            throw new RuntimeException("Error in retrieving the uiContent strings");
        }
    }
}
