package com.zenvonor.orion.sdata.servlet.accpac;

/**
 * Logical view of a {@link Portlet} together with the application ID and
 * version it belongs to.
 * <p>
 * Fields <code>captionString</code>, <code>previewString</code>,
 * <code>shortCategoryID</code> &amp; <code>shortCategoryString</code> are
 * null until set; their setters store an empty string for null.
 * </p>
 */
public class PortalPortlet {
  /**
   * Never null: the constructor stores an empty string for a null application ID and trims any
   * other value.
   */
  private final String appID;
  private final String appVersion;
  private final String uiDefVersion;
  private final Portlet portlet;
  private String captionString;
  private String previewString;
  private String shortCategoryID;
  private String shortCategoryString;

  public PortalPortlet(String appID, String appVersion, Portlet portlet) {
    // Every delegating getter below reads from the portlet, so a null portlet is rejected at
    // construction rather than failing later on first use.
    if (portlet == null) {
      throw new NullPointerException("The portlet is null");
    }

    // Trimming here means getUiDefVersion matches the uiDefVersion element that
    // Portlet.createElement builds from the same trimmed parts.
    this.appID = ((appID == null) ? "" : appID.trim());
    this.appVersion = ((appVersion == null) ? "" : appVersion.trim());
    // Plain concatenation with no separator. For example, appID "AR" and version "70A" give
    // "AR70A", and two nulls give "".
    this.uiDefVersion = this.appID + this.appVersion;

    this.portlet = portlet;
    this.captionString = null;
    this.previewString = null;
    this.shortCategoryID = null;
    this.shortCategoryString = null;
  }

  public String getAppID() {
    return this.appID;
  }

  public String getAppVersion() {
    return this.appVersion;
  }

  public String getID() {
    return this.portlet.getID();
  }

  public String getCategoryID() {
    return this.portlet.getCategoryID();
  }

  public String getType() {
    return this.portlet.getType();
  }

  public String getContentType() {
    return this.portlet.getContentType();
  }

  public String getApplicationURL() {
    return this.portlet.getApplicationURL();
  }

  public String getCaptionID() {
    return this.portlet.getCaptionID();
  }

  public String getPreviewID() {
    return this.portlet.getPreviewID();
  }

  public String getPreviewImage() {
    return this.portlet.getPreviewImage();
  }

  public String getThumbnailImage() {
    return this.portlet.getThumbnailImage();
  }

  public String getHelpID() {
    return this.portlet.getHelpID();
  }

  /**
   * @see com.zenvonor.orion.sdata.servlet.accpac.Portlet#getShowConfigureMenu()
   */
  public String getShowConfigureMenu() {
    // The wrapped Portlet keeps null unless the source said "true", so null is reported here as
    // "false".
    String result = this.portlet.getShowConfigureMenu();
    return ((result == null) ? FALSE : result.trim());
  }

  /**
   * The same default that Portlet.createElement writes for an absent menu flag.
   */
  private static final String FALSE = "false";

  /**
   * @see com.zenvonor.orion.sdata.servlet.accpac.Portlet#getShowReportMenu()
   */
  public String getShowReportMenu() {
    String result = this.portlet.getShowReportMenu();
    return ((result == null) ? FALSE : result.trim());
  }

  /**
   * @see com.zenvonor.orion.sdata.servlet.accpac.Portlet#getShowRefreshMenu()
   */
  public String getShowRefreshMenu() {
    String result = this.portlet.getShowRefreshMenu();
    return ((result == null) ? FALSE : result.trim());
  }

  public String getUiDefCategory() {
    return this.portlet.getUiDefCategory();
  }

  public String getUiDefName() {
    return this.portlet.getUiDefName();
  }

  public String getLegacyObjectID() {
    return this.portlet.getLegacyObjectID();
  }

  public String getLegacyFileName() {
    return this.portlet.getLegacyFileName();
  }

  public String getLegacyClsID() {
    return this.portlet.getLegacyClsID();
  }

  // Additional properties
  /**
   * Once an instance is created, this property is never null.
   */
  public String getUiDefVersion() {
    return this.uiDefVersion;
  }

  /**
   * Default null.  Empty string once set with null.
   */
  public String getCaptionString() {
    return this.captionString;
  }

  /**
   * There is no way to reset the field to null once it is set, so null and "never set" can be told
   * apart only before the first call.
   */
  public void setCaptionString(String val) {
    this.captionString = ((val == null) ? "" : val);
  }

  /**
   * Default null.  Empty string once set with null.
   */
  public String getPreviewString() {
    return this.previewString;
  }

  public void setPreviewString(String val) {
    this.previewString = ((val == null) ? "" : val);
  }

  /**
   * Default null.  Empty string once set with null.
   */
  public String getShortCategoryID() {
    return this.shortCategoryID;
  }

  public void setShortCategoryID(String val) {
    this.shortCategoryID = ((val == null) ? "" : val);
  }

  /**
   * Default null.  Empty string once set with null.
   */
  public String getShortCategoryString() {
    return this.shortCategoryString;
  }

  public void setShortCategoryString(String val) {
    this.shortCategoryString = ((val == null) ? "" : val);
  }

}
