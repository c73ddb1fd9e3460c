package com.zenvonor.orion.sdata.servlet;

/**
 * Represents a related resource of a resource kind.
 */
public class SDataRelatedResource
{

    /**
     * All three fields are final and set only by the constructor, so an instance never changes
     * after creation; nulls are stored unchanged.
     */
    private final String path;

    private final String description;

    private final String relativeURL;

    /**
     * Get Resource kind's path.
     * @return path
     */
    public final String getPath()
    {
        return path;
    }

    /**
     * Get relate description
     * @return description.
     */
    public final String getDescription()
    {
        return description;
    }

    /**
     * Get this resource's relative url.
     * @return relative url.
     */
    public final String getRelativeURL()
    {
        return relativeURL;
    }

    /**
     * Constructor
     * @param path path
     * @param description description
     * @param relativeURL relative url
     */
    public SDataRelatedResource(
        String path,
        String description,
        String relativeURL)
    {
        this.path = path;
        this.description = description;
        this.relativeURL = relativeURL;
    }

}
