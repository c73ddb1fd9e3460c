/*
 * Holds one portlet entry read from XML by the JiBX binding and turns it into an SData resource
 * element. The static newinstance method supplies an instance and the static unmarshal method then
 * fills it, passing each element's text through a private setter that trims it and skips null.
 * createElement later reads those fields, looks up localized caption and preview text, and wraps
 * everything under a URL built from the lowercased id. isAccessible uses the security resource
 * list filled during unmarshalling, together with a Program, to decide whether the portlet may be
 * shown.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.ASCIIComparer;
import com.zenvonor.accpac.sm.Program;
import com.zenvonor.orion.sdata.servlet.LanguageResource;
import com.zenvonor.orion.sdata.servlet.SDataKey;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;

import java.util.ArrayList;
import java.util.List;

import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

class Portlet implements IUnmarshallable {
  private String id;
  private String categoryID;
  private String type;
  private String contentType;
  private String applicationURL;
  private String captionID;
  private String previewID;
  private String previewImage;
  private String thumbnailImage;
  private String helpID;
  private String showConfigureMenu;
  private String showReportMenu;
  private String showRefreshMenu;
  private String uiDefCategory;
  private String uiDefName;
  private String legacyObjectID;
  private String legacyFileName;
  private String legacyClsID;
  /**
   * Element names used for output; the input side also reads these, except legacyObjectID, which
   * it reads by literal name.
   */
  private static final String APPID = "appID";
  private static final String APPVERSION = "appVersion";
  private static final String ID = "id";
  private static final String CATEGORYID = "categoryID";
  private static final String TYPE = "type";
  private static final String CONTENT_TYPE = "contentType";
  private static final String APPLICATION_URL = "applicationURL";
  private static final String LINK = "link";
  private static final String CAPTION_ID = "captionID";
  private static final String CAPTION_STRING = "captionString";
  private static final String PREVIEW_ID = "previewID";
  private static final String PREVIEW_STRING = "previewString";
  private static final String PREVIEW_IMAGE = "previewImage";
  private static final String THUMBNAIL_IMAGE = "thumbnailImage";
  private static final String HELP_ID = "helpID";
  private static final String SHOW_CONFIGURE_MENU = "showConfigureMenu";
  private static final String SHOW_REPORT_MENU = "showReportMenu";
  private static final String SHOW_REFRESH_MENU = "showRefreshMenu";
  private static final String UI_DEF_VERSION = "uiDefVersion";
  private static final String UI_DEF_CATEGORY = "uiDefCategory";
  private static final String UI_DEF_NAME = "uiDefName";
  private static final String LEGACY_FILENAME = "legacyFileName";
  private static final String LEGACY_CLSID = "legacyClsID";
  /**
   * Starts empty and is replaced during unmarshalling, either by the bound list or by a new empty
   * list when the element is absent.
   */
  private List<PortletSecurityResource> securityResources = new ArrayList<PortletSecurityResource>();

  /**
   * Null app ID or version becomes an empty string and both are trimmed, so uiDefVersion below
   * never contains "null".
   */
  SDataResourceElement createElement(String resourceName, String resourceKindName, String serverURL, String inAppID, String inAppVersion, String language) {
    List<SDataResourceElement> contents = new ArrayList<SDataResourceElement>();
    String appID = inAppID == null ? "" : inAppID.trim();
    String appVersion = inAppVersion == null ? "" : inAppVersion.trim();
    // Both texts are looked up in the requested language at build time; a missing ID or language
    // yields the "**ERROR**" marker rather than null.
    String captionString = getTextValueFromTextID(this.captionID, language);
    String previewString = getTextValueFromTextID(this.previewID, language);
    contents.add(new SDataResourceElement(APPID, appID));
    contents.add(new SDataResourceElement(APPVERSION, appVersion));
    contents.add(new SDataResourceElement(ID, this.id));
    contents.add(new SDataResourceElement(CATEGORYID, this.categoryID));
    contents.add(new SDataResourceElement(TYPE, this.type));
    contents.add(new SDataResourceElement(CONTENT_TYPE, this.contentType));
    contents.add(new SDataResourceElement(APPLICATION_URL, this.applicationURL));
    // The link element repeats the applicationURL value.
    contents.add(new SDataResourceElement(LINK, this.applicationURL));
    contents.add(new SDataResourceElement(CAPTION_ID, this.captionID));
    contents.add(new SDataResourceElement(CAPTION_STRING, captionString));
    contents.add(new SDataResourceElement(PREVIEW_ID, this.previewID));
    contents.add(new SDataResourceElement(PREVIEW_STRING, previewString));
    contents.add(new SDataResourceElement(PREVIEW_IMAGE, this.previewImage));
    contents.add(new SDataResourceElement(THUMBNAIL_IMAGE, this.thumbnailImage));
    contents.add(new SDataResourceElement(HELP_ID, this.helpID));
    // The setters store only "true" or leave null, so each menu flag is emitted as either "true"
    // or "false".
    contents.add(new SDataResourceElement(SHOW_CONFIGURE_MENU, this.showConfigureMenu == null ? "false" : this.showConfigureMenu.trim()));
    contents.add(new SDataResourceElement(SHOW_REPORT_MENU, this.showReportMenu == null ? "false" : this.showReportMenu.trim()));
    contents.add(new SDataResourceElement(SHOW_REFRESH_MENU, this.showRefreshMenu == null ? "false" : this.showRefreshMenu.trim()));
    // Concatenated with no separator, for example app ID "AR" and version "65A" give "AR65A".
    contents.add(new SDataResourceElement(UI_DEF_VERSION, appID + appVersion));
    contents.add(new SDataResourceElement(UI_DEF_CATEGORY, this.uiDefCategory));
    contents.add(new SDataResourceElement(UI_DEF_NAME, this.uiDefName));
    contents.add(new SDataResourceElement(LEGACY_FILENAME, this.legacyFileName));
    contents.add(new SDataResourceElement(LEGACY_CLSID, this.legacyClsID));

    // The key has a single part, the lowercased id, and the URL is serverURL + resourceKindName +
    // "('" + key + "')", so a kind "portlets" gives "...portlets('<key>')" with whatever form
    // SDataKey.toSDataForm returns.
    String[] key = {this.id};
    String sdataKey = SDataKey.toSDataForm(key);
    String sdataUrl = serverURL + resourceKindName + "('" + sdataKey + "')";
    return new SDataResourceElement(resourceName, contents, sdataKey, sdataUrl);
  }

  /**
   * A text ID is split on underscores into a resource name and one or two message keys; any other
   * part count, or an empty ID or language, gives "**ERROR**".
   */
  private static String getTextValueFromTextID(String inTextID, String inLanguage) {
    String result;
    if (null == inTextID || inTextID.isEmpty() || null == inLanguage || inLanguage.isEmpty()) {
      result = "**ERROR**";
    } else {
      // The -1 limit keeps trailing empty parts, so "AB_CAP" gives 2 parts, while "AB_CAP_" gives
      // 3 with an empty third key and "ABCAP" gives 1 and falls to the error case.
      String[] keys = inTextID.split("_", -1); // Keep all splits
      switch (keys.length) {
        case 2:
          result = LanguageResource.getInstance().getMessage(keys[0], inLanguage, keys[1]);
          break;
        case 3:
          result = LanguageResource.getInstance().getMessage(keys[0], inLanguage, keys[1], keys[2]);
          break;
        default:
          result = "**ERROR**";
      }
    }
    return result;
  }

  /**
   * Accessible when there are no security resources or at least one of them is permitted.
   */
  boolean isAccessible(Program program) {
    // Unmarshalling leaves an empty list when the securityResources element is absent, so this
    // list is not null here.
    assert this.securityResources != null;
    // An empty list leaves the initial true, so a portlet with no security resources is always
    // accessible.
    boolean result = true;
    if (this.securityResources.isEmpty()) {
      // continue
    } else {
      // Resources are ORed: for example, with [{A,B},{C}] where B is denied, the first resource
      // yields false but C permitted makes the result true and stops the loop.
      for (PortletSecurityResource rsc : this.securityResources) {
        result = isPermitted(program, rsc);
        if (result) {
          break;
        }
      }
    }
    return result;
  }

  /**
   * Within one resource the values are ANDed, stopping at the first denied value; a null resource
   * or one with no values counts as permitted.
   */
  private boolean isPermitted(Program program, PortletSecurityResource rsc) {
    boolean result = true;
    if (rsc != null) {
      for (String resource : rsc.getValue()) {
        result = program.isPermitted(resource);
        if (!result) {
          break;
        }
      }
    }
    return result;
  }

  String getID() {
    return this.id;
  }

  String getLegacyObjectID() {
    return this.legacyObjectID;
  }

  /**
   * The id is lowercased with ASCIIComparer so it matches the lowercase keys PortletMap builds
   * from getID().
   */
  private void setID(String val) {
    if (val != null) {
      this.id = ASCIIComparer.toLowerCase(val.trim());
    }
  }

  private void setCategoryID(String val) {
    if (val != null) {
      this.categoryID = val.trim();
    }
  }

  private void setType(String val) {
    if (val != null) {
      this.type = val.trim();
    }
  }

  private void setContentType(String val) {
    if (val != null) {
      this.contentType = val.trim();
    }
  }

  private void setApplicationURL(String val) {
    if (val != null) {
      this.applicationURL = val.trim();
    }
  }

  private void setCaptionID(String val) {
    if (val != null) {
      this.captionID = val.trim();
    }
  }

  private void setPreviewID(String val) {
    if (val != null) {
      this.previewID = val.trim();
    }
  }

  private void setPreviewImage(String val) {
    if (val != null) {
      this.previewImage = val.trim();
    }
  }

  private void setThumbnailImage(String val) {
    if (val != null) {
      this.thumbnailImage = val.trim();
    }
  }

  private void setHelpID(String val) {
    if (val != null) {
      this.helpID = val.trim();
    }
  }

  /**
   * Only a trimmed, case-insensitive "true" is stored; any other text, such as "yes" or "false",
   * leaves the field null, and the same rule holds for the report and refresh flags.
   */
  private void setShowConfigureMenu(String val) {
    if (val != null) {
      if (ASCIIComparer.equalsIgnoreCase(val.trim(), "true")) {
        this.showConfigureMenu = "true";
      }
    }
  }

  private void setShowReportMenu(String val) {
    if (val != null) {
      if (ASCIIComparer.equalsIgnoreCase(val.trim(), "true")) {
        this.showReportMenu = "true";
      }
    }
  }

  private void setShowRefreshMenu(String val) {
    if (val != null) {
      if (ASCIIComparer.equalsIgnoreCase(val.trim(), "true")) {
        this.showRefreshMenu = "true";
      }
    }
  }

  private void setUiDefCategory(String val) {
    if (val != null) {
      this.uiDefCategory = val.trim();
    }
  }

  private void setUiDefName(String val) {
    if (val != null) {
      this.uiDefName = val.trim();
    }
  }

  /**
   * Lowercased like the id.
   */
  private void setLegacyObjectID(String val) {
    if (val != null) {
      this.legacyObjectID = ASCIIComparer.toLowerCase(val.trim());
    }
  }

  private void setLegacyFileName(String val) {
    if (val != null) {
      this.legacyFileName = val.trim();
    }
  }

  private void setLegacyClsID(String val) {
    if (val != null) {
      this.legacyClsID = val.trim();
    }
  }

  public String getCategoryID() {
    return this.categoryID;
  }

  public String getType() {
    return this.type;
  }

  public String getContentType() {
    return this.contentType;
  }

  public String getApplicationURL() {
    return this.applicationURL;
  }

  public String getCaptionID() {
    return this.captionID;
  }

  public String getPreviewID() {
    return this.previewID;
  }

  public String getPreviewImage() {
    return this.previewImage;
  }

  public String getThumbnailImage() {
    return this.thumbnailImage;
  }

  public String getHelpID() {
    return this.helpID;
  }

  /**
   * Null unless the source value was "true".
   */
  public String getShowConfigureMenu() {
    return this.showConfigureMenu;
  }

  /**
   * Null unless the source value was "true".
   */
  public String getShowReportMenu() {
    return this.showReportMenu;
  }

  /**
   * Null unless the source value was "true".
   */
  public String getShowRefreshMenu() {
    return this.showRefreshMenu;
  }

  public String getUiDefCategory() {
    return this.uiDefCategory;
  }

  public String getUiDefName() {
    return this.uiDefName;
  }

  public String getLegacyFileName() {
    return this.legacyFileName;
  }

  public String getLegacyClsID() {
    return this.legacyClsID;
  }

  /**
   * Names the binding factory JiBX uses for this class.
   */
  public static final String JiBX_bindingList = "|com.zenvonor.orion.sdata.servlet.accpac.JiBX_portletMapBindingFactory|";

  public String JiBX_className() {
    return "com.zenvonor.orion.sdata.servlet.accpac.Portlet";
  }

  /**
   * Reuses the instance passed in, or creates one when given null, before unmarshal fills it.
   */
  public static Portlet JiBX_portletMapBinding_newinstance_1_0
      (Portlet portlet, UnmarshallingContext context) throws JiBXException {
    Portlet result = portlet;
    if (result == null) {
      result = new Portlet();
    }
    return result;
  }

  /**
   * The elements are read one after another in this order, so the XML must list them in the same
   * order. The two-argument parseElementText calls expect the element, while the calls with a
   * trailing null make it optional and pass null to the setter, which then leaves the field
   * untouched.
   */
  public static Portlet JiBX_portletMapBinding_unmarshal_1_0
      (Portlet portlet, UnmarshallingContext context) throws JiBXException {
    // The tracked object pushed here is removed by popObject at the end, so the two calls must
    // stay paired.
    context.pushTrackedObject(portlet);
    portlet.setID(((String)context.parseElementText(null, ID)));
    portlet.setCategoryID(((String)context.parseElementText(null, CATEGORYID)));
    portlet.setType(((String)context.parseElementText(null, TYPE)));
    portlet.setContentType(((String)context.parseElementText(null, CONTENT_TYPE)));
    portlet.setApplicationURL(((String)context.parseElementText(null, APPLICATION_URL,
      null)));
    portlet.setCaptionID(((String)context.parseElementText(null, CAPTION_ID)));
    portlet.setPreviewID(((String)context.parseElementText(null, PREVIEW_ID)));
    portlet.setPreviewImage(((String)context.parseElementText(null, PREVIEW_IMAGE)));
    portlet.setThumbnailImage(((String)context.parseElementText(null, THUMBNAIL_IMAGE)));
    portlet.setHelpID(((String)context.parseElementText(null, HELP_ID, null)));
    portlet.setShowConfigureMenu(((String)context.parseElementText(null,
            SHOW_CONFIGURE_MENU, null)));
    portlet.setShowReportMenu(((String)context.parseElementText(null,
            SHOW_REPORT_MENU, null)));
    portlet.setShowRefreshMenu(((String)context.parseElementText(null,
            SHOW_REFRESH_MENU, null)));

    portlet.setUiDefCategory(((String)context.parseElementText(null, UI_DEF_CATEGORY,
      null)));
    portlet.setUiDefName(((String)context.parseElementText(null, UI_DEF_NAME, null)));

    portlet.setLegacyObjectID(((String)context.parseElementText(
            null, "legacyObjectID", null)));
    portlet.setLegacyFileName(((String)context.parseElementText(
            null, LEGACY_FILENAME, null)));
    portlet.setLegacyClsID(((String)context.parseElementText(null, LEGACY_CLSID,
      null)));

    // securityResources is optional; when present, its start tag is consumed and its content is
    // filled through the JiBX_MungeAdapter newinstance/unmarshal pair before the end tag is
    // consumed.
    if (((IUnmarshallingContext) context).isAt(null, "securityResources")) {
      context.parsePastStartTag(null, "securityResources");
      portlet.securityResources = JiBX_MungeAdapter.JiBX_ClassMapBinding_unmarshal_1_0(JiBX_MungeAdapter.JiBX_ClassMapBinding_newinstance_1_0(portlet.securityResources, context), context);
      context.parsePastCurrentEndTag(null, "securityResources");
    } else {
      // An absent element leaves an empty list.
      portlet.securityResources = new ArrayList<PortletSecurityResource>();
    }
    context.popObject();
    return portlet;
  }

  /**
   * Looks up the unmarshaller registered under this class name and has it fill this instance.
   */
  public void unmarshal(IUnmarshallingContext context) throws JiBXException {
    context.getUnmarshaller("com.zenvonor.orion.sdata.servlet.accpac.Portlet").unmarshal(this, context);
  }
}
