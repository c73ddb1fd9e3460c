package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.accpac.sm.ASCIIComparer;
import com.zenvonor.orion.sdata.servlet.JiBXParser;
import com.zenvonor.orion.sdata.servlet.SDataHelper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JiBX-bound class for {@code PortletCategoriesMap} element.
 */
public final class PortletCategoriesMap implements IUnmarshallable {

    /**
     * Logger for this class.
     */
    private static final Logger LOGGER =
            LoggerFactory.getLogger(PortletCategoriesMap.class);

    /**
     * The portletCategoriesMap file name.
     */
    private static final String FILE_NAME = "portletCategoriesMap.xml";

    /**
     * The portletCategoriesMap map.
     */
    private final Map<String, PortletCategories> map =
            new LinkedHashMap<String, PortletCategories>();

    /** Constructor.*/
    PortletCategoriesMap() {
    }

    /**
     * Loads the portletCategoriesMap map from file system.
     *
     * @param context the Application Context.
     * @return an instance of {@code PortletCategoriesMap} if it could be created,
     * {@code null} otherwise.
     */
    static PortletCategoriesMap loadMap(final ApplicationContext context) {
        // The file is always read from the SWT services base path of the given context.
        String filename =
                SDataHelper.createFilePath(context.getSwtServicesBasePath(),
                        FILE_NAME);

        PortletCategoriesMap result = null;

        // Any failure, including errors, yields null instead of a partial map, and callers treat
        // null as no categories.
        try {
            result = (PortletCategoriesMap) JiBXParser.parse(filename,
                    PortletCategoriesMap.class);
        } catch (Throwable t) {
            // Do not care much about exception, invalidate the whole map.
            SDataHelper.sdataLog(LOGGER, t);
        }

        return result;
    }

    /**
     * Returns the portletCategoriesMap map.
     *
     * @return the portletCategoriesMap.
     */
    Map<String, PortletCategories> getPortletCategories() {
        // Callers get a read-only view; the backing map keeps the file order because it is a
        // LinkedHashMap.
        return Collections.unmodifiableMap(this.map);
    }

    /**
     * Adds a portletCategories to the portletCategoriesMap map.
     *
     * @param portletCategories the portletCategories to add.
     */
    private void addPortletCategories(final PortletCategories portletCategories) {
        // Keys are lowercased so lookups ignore ASCII case. Two entries whose IDs differ only in
        // case collapse into one, with the later entry winning. A null ID is passed to toLowerCase
        // as is.
        this.map.put(ASCIIComparer.toLowerCase(portletCategories.getID()),
                portletCategories);
    }

    /**
     * Needed by the JiBX marshal framework.
     *
     * @param portletCategoriesMap a passed in object to unmarshal into.
     * @param ctx the unmarshalling context.
     * @return either newly allocated instance or portletCategoriesMap.
     */
    public static PortletCategoriesMap JiBX_portletCategoriesMapBinding_newinstance_1_0
    (final PortletCategoriesMap portletCategoriesMap,
     final UnmarshallingContext ctx) throws JiBXException {
        if (portletCategoriesMap == null) {
            return new PortletCategoriesMap();
        } else {
            return portletCategoriesMap;
        }
    }

    /**
     * Needed by the JiBX marshal framework.
     *
     * @param portletCategoriesMap the object to unmarshal into.
     * @param ctx the unmarshalling context.
     * @return unmarshalled object.
     * @throws JiBXException an exception.
     */
    public static PortletCategoriesMap JiBX_portletCategoriesMapBinding_unmarshal_1_0
    (final PortletCategoriesMap portletCategoriesMap,
     final UnmarshallingContext ctx) throws JiBXException {
        ctx.pushTrackedObject(portletCategoriesMap);
        // The wrapper element name has a double "s" and must match the file exactly.
        ctx.parsePastStartTag(null, "PortletCategoriess");
        // Reads child category elements until the next element is not one of them; an empty
        // wrapper yields an empty map.
        while (ctx
                .getUnmarshaller(
                        "com.zenvonor.orion.sdata.servlet.swtservice.PortletCategories")
                .isPresent(ctx)) {
            portletCategoriesMap.addPortletCategories(
                    (PortletCategories) ctx
                            .getUnmarshaller(
                                    "com.zenvonor.orion.sdata.servlet.swtservice.PortletCategories")
                            .unmarshal(null, ctx));
        }
        // Must follow the loop so the reader ends after the wrapper, balancing parsePastStartTag.
        ctx.parsePastCurrentEndTag(null, "PortletCategoriess");
        ctx.popObject();
        return portletCategoriesMap;
    }

    /**
     * Needed by the JiBX marshal framework.
     *
     * @param ctx unmarshalling context.
     * @throws JiBXException an exception.
     */
    public void unmarshal(final IUnmarshallingContext ctx) throws JiBXException {
        ctx.getUnmarshaller(
                "com.zenvonor.orion.sdata.servlet.swtservice.PortletCategoriesMap")
                .unmarshal(this, ctx);
    }

    /**
     * Needed by the JiBX marshal framework.
     *
     * @return name of mapping.
     */
    public String JiBX_className() {
        return "com.zenvonor.orion.sdata.servlet.swtservice.PortletCategoriesMap";
    }

    /**
     * Needed by the JiBX marshal framework.
     */
    public static final String JiBX_bindingList =
            "|com.zenvonor.orion.sdata.servlet.swtservice."
                    + "JiBX_portletCategoriesMapBindingFactory|";

}
