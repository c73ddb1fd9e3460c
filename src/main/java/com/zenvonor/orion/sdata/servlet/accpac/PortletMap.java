package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.ASCIIComparer;
import com.zenvonor.orion.sdata.servlet.JiBXParser;
import com.zenvonor.orion.sdata.servlet.SDataHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Portlet Object
 * <p>
 * Portlets loaded from portletMap.xml; parsed maps are cached per file path.</p>
 * Notes:
 * <ul>
 * <li>This is an ordered dictionary of portlets; keys are the portlet ids in lowercase, obtained by
 * calling <code>getID()</code> then <code>ASCIIComparer.toLowerCase()</code></li>
 * </ul>
 */
final class PortletMap implements IUnmarshallable {
  private static final Logger LOGGER = LoggerFactory.getLogger(PortletMap.class);
  private static final String FILE_NAME = "portletMap.xml";
  private final Map<String, Portlet> map = new LinkedHashMap<String, Portlet>();
  /**
   * A plain HashMap accessed only within synchronized loadMap, keyed by the full file path, so each application
   * and version gets its own entry.
   */
  private static final Map<String, PortletMap> RAW_PORTLET_CACHE = new HashMap<String, PortletMap>();

  /**
   * Returns null when parsing fails. Failures are logged but not cached, so the next call tries to
   * parse the file again.
   */
  static synchronized PortletMap loadMap(ApplicationContext context, String appID, String appVersion) {
    // The directory name is appID followed directly by appVersion, matching uiDefVersion.
    String filename = SDataHelper.createFilePath(context.getConfigurationPath(), appID + appVersion, FILE_NAME);
    PortletMap result = RAW_PORTLET_CACHE.get(filename);
    if (result == null) { // Check if the map is loaded
      try {
        result = (PortletMap) JiBXParser.parse(filename, PortletMap.class);
        RAW_PORTLET_CACHE.put(filename, result);
      } catch (final Throwable t) {
        SDataHelper.sdataLog(LOGGER, t);
      }
    }
    return result;
  }

  Map<String, Portlet> getPortlets() {
    // Returns the live map in file order, not a copy.
    return this.map;
  }

  private void addPortlet(final Portlet portlet) {
    // A later portlet with the same lowercased id replaces the earlier one but keeps the earlier
    // one's position in the order. A portlet without an id is passed to toLowerCase as null.
    this.map.put(ASCIIComparer.toLowerCase(portlet.getID()), portlet);
  }

  public static final String JiBX_bindingList = "|com.zenvonor.orion.sdata.servlet.accpac.JiBX_portletMapBindingFactory|";

  public String JiBX_className() {
    return "com.zenvonor.orion.sdata.servlet.accpac.PortletMap";
  }

  public static PortletMap JiBX_portletMapBinding_newinstance_1_0
      (PortletMap portletMap, UnmarshallingContext context) throws JiBXException {
    PortletMap result = portletMap;
    if (result == null) {
      result = new PortletMap();
    }
    return result;
  }

  public static PortletMap JiBX_portletMapBinding_unmarshal_1_0
      (PortletMap portletMap, UnmarshallingContext context) throws JiBXException {
    context.pushTrackedObject(portletMap);
    context.parsePastStartTag(null, "portlets");

    // Reads portlet elements until the next element is no longer a portlet. Then the closing
    // portlets tag must follow.
    while (((IUnmarshallingContext) context).getUnmarshaller("com.zenvonor.orion.sdata.servlet.accpac.Portlet").isPresent(context)) {
      portletMap.addPortlet((Portlet) ((IUnmarshallingContext) context).getUnmarshaller("com.zenvonor.orion.sdata.servlet.accpac.Portlet").unmarshal(null, context));
    }

    context.parsePastCurrentEndTag(null, "portlets");
    context.popObject();
    return portletMap;
  }

  public void unmarshal(IUnmarshallingContext context) throws JiBXException {
    context.getUnmarshaller(JiBX_className()).unmarshal(this, context);
  }
}
