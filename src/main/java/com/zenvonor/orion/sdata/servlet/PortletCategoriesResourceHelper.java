package com.zenvonor.orion.sdata.servlet;

/**
 * Provides some helper constants for the PortletCategories resource. 
 */
public final class PortletCategoriesResourceHelper 
{
  /**
   * The application name.
   */
  public static final String APPLICATION_NAME = "swtService";
  
  /**
   * The contract name (dataset).
   */
  public static final String CONTRACT_NAME = "contract";
  
  
  /**
   * The resource kind name.
   */
  public static final String RESOURCE_KIND_NAME = "PortletCategories";
  
  /**
   * The key segment name.
   */
  public static final String KEY_SEGMENT_ID = "id";
  /**
   * The key for shortCategoryString.
   */
  public static final String SHORTCATEGORYSTRING = "shortCategoryString";
  /**
   * Key for short category id.
   */
  public static final String SHORTCATEGORYID = "shortCategoryID";
  /**
   * Constructor.
   */
  private PortletCategoriesResourceHelper()
  {
  }
}
