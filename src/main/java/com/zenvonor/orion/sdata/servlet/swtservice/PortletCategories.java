package com.zenvonor.orion.sdata.servlet.swtservice;

import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX-bound class for {@code PortletCategories} element.
 */
public class PortletCategories implements IUnmarshallable {


    /**
     * The ID.
     */
    private String id;

    /**
     * The caption ID.
     */
    private String captionID;

    /**
     * The caption.
     */
    private String captionString;

    /**
     * The parent ID.
     */
    private String parentID;

    /**
     * The type.
     */
    private String type;

    /**
     * The short caption.
     */
    private String shortCategoryString;

    /**
     * The short caption ID.
     */
    private String shortCategoryID;

    /**
     * Returns the ID.
     *
     * @return the id.
     */
    public String getID() {
        return this.id;
    }

    /**
     * Sets the id.
     *
     * @param val Id.
     */
    private void setID(final String val) {
        // A null value leaves the field unchanged, so a missing element keeps any earlier value.
        // Surrounding whitespace from the XML text is dropped.
        if (val != null) {
            this.id = val.trim();
        }
    }

    /**
     * Returns the caption ID.
     *
     * @return the caption ID.
     */
    public String getCaptionID() {
        return this.captionID;
    }

    /**
     * Sets the caption ID.
     *
     * @param val caption ID.
     */
    private void setCaptionID(final String val) {
        if (val != null) {
            this.captionID = val.trim();
        }
    }

    /**
     * Returns the caption.
     *
     * @return the caption.
     */
    public String getCaptionString() {
        return captionString;
    }

    /**
     * Sets the caption.
     *
     * @param val caption.
     */
    private void setCaptionString(final String val) {
        // Trimmed here so the caption matches what the resource kind returns without padding from
        // the file.
        if (val != null) {
            this.captionString = val.trim();
        }
    }

    /**
     * Returns the parent ID.
     * If present, this will contain  the ID of parent PortletCategories.
     *
     * @return the parent ID.
     */
    public String getParentID() {
        return parentID;
    }

    /**
     * Sets the Parent ID.
     *
     * @param val Parent ID.
     */
    private void setParentID(final String val) {
        if (val != null) {
            this.parentID = val.trim();
        }
    }

    /**
     * Returns the type.
     *
     * @return the type.
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the type.
     *
     * @param val type.
     */
    private void setType(final String val) {
        // Kept as a string even though the table column for type is declared INTEGER.
        if (val != null) {
            this.type = val.trim();
        }
    }

    /**
     * Returns the short category string.
     *
     * @return the short category string.
     */
    public String getShortCategoryString() {
        return shortCategoryString;
    }

    /**
     * Sets the short category string.
     *
     * @param val shortCategoryString.
     */
    private void setShortCategoryString(final String val) {
        if (val != null) {
            this.shortCategoryString = val.trim();
        }
    }

    /**
     * Returns the short category ID.
     *
     * @return the short category ID.
     */
    public String getShortCategoryID() {
        return shortCategoryID;
    }

    /**
     * Sets the short Category ID.
     *
     * @param val shortCategoryID.
     */
    private void setShortCategoryID(final String val) {
        if (val != null) {
            this.shortCategoryID = val.trim();
        }
    }

    /**
     * Needed by the JiBX marshal framework.
     *
     * @param portletCategories a passed in object to unmarshal into.
     * @param ctx the unmarshalling context.
     * @return either newly allocated instance or portletCategories.
     */
    public static PortletCategories JiBX_portletCategoriesMapBinding_newinstance_1_0
    (final PortletCategories portletCategories,
     final UnmarshallingContext ctx) throws JiBXException {
        // JiBX passes null when it wants a fresh instance, and an existing object when
        // unmarshalling into it.
        if (portletCategories == null) {
            return new PortletCategories();
        } else {
            return portletCategories;
        }
    }

    /**
     * Needed by the JiBX marshal framework.
     *
     * @param portletCategories the object to unmarshal into.
     * @param ctx the unmarshalling context.
     * @return unmarshalled object.
     * @throws JiBXException an exception.
     */
    public static PortletCategories JiBX_portletCategoriesMapBinding_unmarshal_1_0
    (final PortletCategories portletCategories,
     final UnmarshallingContext ctx) throws JiBXException {
        // The object is pushed so JiBX can track it while child elements are read, and must be
        // popped before returning.
        ctx.pushTrackedObject(portletCategories);
        // Elements are read in this fixed order. The XML must list them in the same order, and
        // parseElementText with a null default still reads each one, so a reorder breaks the
        // parse.
        portletCategories.setID(ctx.parseElementText(null, "id"));
        portletCategories.setCaptionID(ctx.parseElementText(null, "captionID"));
        portletCategories.setCaptionString(ctx.parseElementText(null,
                "captionString"));
        portletCategories.setParentID(ctx.parseElementText(null, "parentID"));
        portletCategories.setType(ctx.parseElementText(null, "type"));
        portletCategories.setShortCategoryString(
                ctx.parseElementText(null, "shortCategoryString"));
        portletCategories.setShortCategoryID(
                ctx.parseElementText(null, "shortCategoryID"));
        ctx.popObject();
        return portletCategories;
    }

    /**
     * Needed by the JiBX marshal framework.
     *
     * @param ctx unmarshalling context.
     * @throws JiBXException an exception.
     */
    public void unmarshal(final IUnmarshallingContext ctx) throws JiBXException {
        // Delegates to the unmarshaller registered under this class name, which ends up in the
        // static unmarshal method.
        ctx.getUnmarshaller(
                "com.zenvonor.orion.sdata.servlet.swtservice.PortletCategories")
                .unmarshal(this, ctx);
    }

    /**
     * Needed by the JiBX marshal framework.
     *
     * @return name of mapping.
     */
    public String JiBX_className() {
        return "com.zenvonor.orion.sdata.servlet.swtservice.PortletCategories";
    }

    /**
     * Needed by the JiBX marshal framework.
     */
    public static final String JiBX_bindingList =
            "|com.zenvonor.orion.sdata.servlet.swtservice."
                    + "JiBX_portletCategoriesMapBindingFactory|";

}
