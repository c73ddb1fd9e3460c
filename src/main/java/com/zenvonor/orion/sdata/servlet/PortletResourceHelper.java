/*
 * Constants naming the application, contract and resource kind for portlet requests, plus the id
 * key segment and the category field name.
 */
package com.zenvonor.orion.sdata.servlet;

/**
 * Helper class for portlet entry resource handling
 */
public final class PortletResourceHelper {

   private PortletResourceHelper() {
   }

   public static final String APPLICATION_NAME = "sageERP";
   public static final String CONTRACT_NAME = "accpac";
   public static final String RESOURCE_KIND_NAME = "portlets";

   public static final String KEY_SEGMENT_ID = "id";
   public static final String PORTLETCATEGORIES_KEY = "categoryID";
   
}
