/*
 * Maps application names to ClassMapApplication entries read from an XML file with JiBX, and
 * resolves a name to an SDataProvider. loadMap parses the file, whose unmarshalling adds each
 * application element through addApplication. It then attaches the servlet context, which
 * getApplicationClass passes on to the chosen entry. Names are stored and looked up lower-cased,
 * so lookups ignore case.
 */
package com.zenvonor.orion.sdata.servlet;

import com.zenvonor.accpac.sm.ASCIIComparer;

import java.util.HashMap;
import java.util.Map;

import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Defines the application map.
 */
final class ApplicationMap implements IUnmarshallable {

    private static final String FILE_NAME = "applicationMap.xml";
    private static final String FILE_DIR = "conf";

    /**
     * The SDataServletContext.
     */
    private SDataServletContext context;

    /**
     * Map from application name to ClassMapApplication.
     */
    private final Map<String, ClassMapApplication> map = new HashMap<String, ClassMapApplication>();

    public final SDataProvider getApplicationClass(final String applicationName) {

        // This lower-casing must match addApplication; the name as given is still what is passed
        // on and shown in the error.
        final ClassMapApplication application = this.map.get(ASCIIComparer.toLowerCase(applicationName));
        if (application == null) {
            throw new NotFoundException("The application \"" + applicationName
                    + "\" was not found in the application map file.");
        }

        return application.getClass(this.context, applicationName);
    }

    private void addApplication(final ClassMapApplication application) {
        // An entry whose lower-cased name repeats an earlier one replaces it.
        this.map.put(ASCIIComparer.toLowerCase(application.getName()), application);
    }

    static ApplicationMap loadMap(final SDataServletContext servletContext) {

        // The file is conf/applicationMap.xml under the configuration path, joined by
        // SDataHelper.createFilePath.
        final String filename = SDataHelper.createFilePath(servletContext.getConfigurationPath(), FILE_DIR, FILE_NAME);
        final ApplicationMap result = (ApplicationMap) JiBXParser.parse(filename, ApplicationMap.class);
        // The context is set only here, after parsing, so an instance not built by loadMap has a
        // null context.
        result.context = servletContext;
        return result;
    }

    Iterable<String> getNames() {
        // Returns the lower-cased keys as a live view of the map, not the names as written in the
        // file.
        return this.map.keySet();
    }

    @SuppressWarnings("PMD") // Needs to be public to satisfy JiBX
    public static final String JiBX_bindingList = "|com.zenvonor.orion.sdata.servlet.JiBX_applicationMapBindingFactory|";

    // Generated code

    /** required convenience method for object creation */
    public static ApplicationMap JiBX_applicationMapBinding_newinstance_1_0(
            final ApplicationMap a,
            final UnmarshallingContext ictx) throws JiBXException {
        return a == null ? new ApplicationMap() : a;
    }

    /** required convenience method for unmarshalling */
    public static ApplicationMap JiBX_applicationMapBinding_unmarshal_1_0(
            final ApplicationMap obj,
            final UnmarshallingContext ictx) throws JiBXException {
        ictx.pushTrackedObject(obj);
        // Consumes the applications start tag, then unmarshals child elements for as long as the
        // ClassMapApplication unmarshaller recognizes the next one, and any other element stops
        // the loop.
        ictx.parsePastStartTag((String) null, "applications");
        while (ictx.getUnmarshaller("com.zenvonor.orion.sdata.servlet.ClassMapApplication")
                .isPresent((IUnmarshallingContext) ictx)) {
            obj.addApplication((ClassMapApplication) ictx.getUnmarshaller("com.zenvonor.orion.sdata.servlet.ClassMapApplication")
                    .unmarshal(null, (IUnmarshallingContext) ictx));
        }
        ictx.parsePastCurrentEndTag((String) null, "applications");
        ictx.popObject();
        return obj;
    }

    /** convenience interface method for unmarshalling */
    public void unmarshal(final IUnmarshallingContext ictx) throws JiBXException {
        // Fills this instance instead of creating one, because the newinstance method above
        // returns a non-null argument as it is.
        ictx.getUnmarshaller(this.JiBX_className()).unmarshal(this, (IUnmarshallingContext) ictx);
    }

    /** interface method for getting mapping name */
    public String JiBX_className() {
        return "com.zenvonor.orion.sdata.servlet.ApplicationMap";
    }
}
