/*
 * Extends UI definition loading so that, on GET requests, each SwtUrlPortlet or SwtLayoutPortlet
 * widget in the loaded DOM is filled in with data looked up for its portlet ID.
 * updatePortletWidgets walks the widget elements and copies help and menu settings from the
 * portlet info map through setPortletAttribute. Widgets whose portlet has no info are removed.
 */
package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.orion.sdata.servlet.PortletResource;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResourceElement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LandingPageResourceKind extends UIDefinitionResourceKind
{
	
	
	
	private static final String WIDGET = "widget";
	private static final String TYPE = "type";
	private static final String SWT_URL_PORTLET = "swt:SwtUrlPortlet";
	private static final String SWT_LAYOUT_PORTLET = "swt:SwtLayoutPortlet";
	private static final String PORTLET_ID = "portletID";	
	private static final String HELP_ID = "helpID";
	private static final String SHOW_CONFIGURE_MENU = "showConfigureMenu";
	private static final String SHOW_REFRESH_MENU = "showRefreshMenu";
	private static final String SHOW_REPORT_MENU = "showReportMenu";
	private static final String LINK = "link";
	private static final String URL = "url";
	
	
	public LandingPageResourceKind(ApplicationContext applicationContext, ConnectionPool connectionPool, String authToken)
	{
		super(applicationContext, connectionPool, authToken);	
	}
	
	
	@Override
	protected Document getFileAsNormalizedDOM(File inputFilePath, boolean useLock)
	{
		SDataRequest request = getCurrentRequest();
		SDataRequest.SDataMethod sDataMethod = request.getMethod();
		
		// The DOM always comes from the parent loader; only GET requests go on to the widget
		// rewrite.
		Document doc = super.getFileAsNormalizedDOM(inputFilePath, useLock);
		
		if (SDataRequest.SDataMethod.GET == sDataMethod)
		{
			updatePortletWidgets(doc);
			// Removing widgets can leave text nodes side by side, and normalize merges them.
			doc.getDocumentElement().normalize();
		}
		return doc;
	}
	
	private void updatePortletWidgets(Document doc)
	{
		SDataRequest request = getCurrentRequest();
		
		List<Element> toRemoveElements = new ArrayList<Element>();
		
		NodeList nodes = doc.getElementsByTagName(WIDGET);
		if (nodes != null)
		{
			int length = nodes.getLength();
			for (int i = 0; i < length; i++)
			{
				Element element = (Element) nodes.item(i);
				String type = element.getAttribute(TYPE);
				if (SWT_URL_PORTLET.equals(type) || SWT_LAYOUT_PORTLET.equals(type))
				{
					String portletId = element.getAttribute(PORTLET_ID);
					// getAttribute returns an empty string for a missing attribute, so a widget
					// without a portletID is skipped and kept as it is.
					if (portletId == null || portletId.isEmpty())
					{
						continue;
					}
					
					// Lower-casing with a fixed locale keeps the result the same whatever the
					// server's default locale is. The lower-cased ID, for example MyPortlet
					// becoming myportlet, is written back and used for the lookup.
					portletId = portletId.toLowerCase(Locale.ENGLISH);
					element.setAttribute(PORTLET_ID, portletId);
					
					Map<String, SDataResourceElement> portletInfoMap = 
						PortletResource.getInstance().getPortletInfo(portletId, request.getAuthorizationToken(), request.getServer());
					
					if (portletInfoMap != null)
					{
						setPortletAttribute(HELP_ID, portletInfoMap, element);
						setPortletAttribute(SHOW_CONFIGURE_MENU, portletInfoMap, element);
						setPortletAttribute(SHOW_REFRESH_MENU, portletInfoMap, element);
						setPortletAttribute(SHOW_REPORT_MENU, portletInfoMap, element);
						
						// Only URL portlets also get a url attribute, taken from the link entry.
						if (SWT_URL_PORTLET.equals(type))
						{
							element.setAttribute(URL, portletInfoMap.get(LINK).getValue());
						}
					}
					else 
					{
						// unknown portlet: drop the widget once the node list has been walked
						toRemoveElements.add(element);
					}	
				}	
			}		
			
			// getElementsByTagName returns a live list, so removing elements inside the loop would
			// shift the indexes and skip widgets.
			for (Element element : toRemoveElements)
			{
				element.getParentNode().removeChild(element);
			}
		}
	}
	
	/**
	 * Copies one entry of the info map onto the element under the same attribute name. A missing
	 * entry, or a null or empty value, leaves any existing attribute untouched.
	 */
	private void setPortletAttribute(String attributeName, Map<String,SDataResourceElement> portletInfoMap, Element element)
	{
		SDataResourceElement titleElement = portletInfoMap.get(attributeName);
		if (titleElement != null)
		{
			String title = titleElement.getValue();
			
			if (title != null && !title.isEmpty())
			{
				element.setAttribute(attributeName, title);
			}
		}
	}

	
}
