package com.zenvonor.orion.sdata.servlet;

/**
 * The SData form of a compound key: its segments joined by ";", as JDBCResourceKind writes and
 * splits the keys of its tables. A segment is written without its trailing whitespace, so
 * converting a key from and back to the SData form gives a normal form.
 */
public final class SDataKey
{
    /** The separator between the segments of a key. */
    private static final String SEGMENT_SEPARATOR = ";";

    /** Prevent instantiation */
    private SDataKey()
    {
        super();
    }

    /**
     * Joins key segments into the SData form; a null segment is written as an empty one.
     *
     * @param segments the key segments; null gives null
     * @return the key in SData form
     */
    public static String toSDataForm(final String... segments)
    {
        if (segments == null)
        {
            return null;
        }
        final StringBuilder key = new StringBuilder();
        for (int i = 0; i < segments.length; ++i)
        {
            if (i > 0)
            {
                key.append(SEGMENT_SEPARATOR);
            }
            if (segments[i] != null)
            {
                key.append(SDataHelper.trimRight(segments[i]));
            }
        }
        return key.toString();
    }

    /**
     * Splits a key in SData form into its segments; empty segments, trailing ones too, are kept.
     *
     * @param key the key in SData form; null gives null
     * @return the key segments
     */
    public static String[] fromSDataForm(final String key)
    {
        return JDBCResourceKind.splitResourceSelectorKeyIntoSegments(key);
    }

    /**
     * @param key a key in SData form
     * @return true if the key is null or every segment of it is blank
     */
    public static boolean isEmpty(final String key)
    {
        final String[] segments = fromSDataForm(key);
        if (segments != null)
        {
            for (final String segment : segments)
            {
                if (!segment.trim().isEmpty())
                {
                    return false;
                }
            }
        }
        return true;
    }
}
