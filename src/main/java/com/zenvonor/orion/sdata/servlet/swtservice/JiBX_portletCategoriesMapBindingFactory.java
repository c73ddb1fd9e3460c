package com.zenvonor.orion.sdata.servlet.swtservice;

import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.impl.BindingFactoryBase;

public class JiBX_portletCategoriesMapBindingFactory extends BindingFactoryBase implements IBindingFactory
{
	
	
	
	
	/**
	 * Creates the binding factory with the class, unmarshaller and element
	 * tables of the portletCategoriesMap binding.
	 */
	private JiBX_portletCategoriesMapBindingFactory() {
		super("portletCategoriesMapBinding", 0, 0, getClassList(), "com.zenvonor.orion.sdata.servlet.accpac.ClassMap|......ClassMapContract|......ClassMapResource|......ClassMapParameter|......Resource|......ResourceViewField|......ResourceVirtualField|......Application|.....ApplicationMap|.....ClassMapApplication|.....swtservice.PortletCategoriesMap|......PortletCategories|.....accpac.PortletMap|......Portlet|......PortletSecurityResource|......ServiceMap|......Service", "||||||||||com.zenvonor.orion.sdata.servlet.swtservice.JiBX_portletCategoriesMapBindingPortletCategoriesMap_access|......JiBX_portletCategoriesMapBindingPortletCategories_access|||||", null, new String[]{"", "http://www.w3.org/XML/1998/namespace", "http://www.w3.org/2001/XMLSchema-instance"}, null, "||||||||||portletCategoriesMap|PortletCategories|||||", "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001", null, "", "", "", "", "", new String[0]);
	}
	
	
	
	
	/**
	 * Get version of compiler used.
	 * 
	 * @return internal version number
	 */
	public int getCompilerVersion() {
		return 196608;
	}
	
	
	
	
	/**
	 * Get distribution of compiler used.
	 * 
	 * @return compiler distribution name
	 */
	public String getCompilerDistribution() {
		return "jibx_1_2_1";
	}
	
	
	
	
	/**
	 * Get index of mapping which is associated with binding definition
	 * particular class.
	 * 
	 * @param cl
	 * @return factory index
	 */
	public int getTypeIndex(String cl) {
		return -1;
	}
	
	
	
	
	/**
	 * Factory instance.
	 */
	private static IBindingFactory m_inst;
	
	
	
	
	/**
	 * Get the factory instance, creating it on first use.
	 * 
	 * @return binding factory
	 */
	public static IBindingFactory getInstance() {
		if(m_inst == null) {
			m_inst = new JiBX_portletCategoriesMapBindingFactory();
		}
		return m_inst;
	}
	
	
	
	
	/**
	 * Get list of classes available for the factory.
	 * 
	 * @return class list
	 */
	private static String getClassList() {
		return "com.zenvonor.orion.sdata.servlet.ApplicationMap|.....ClassMapApplication|.....JiBX_applicationMapBindingApplicationMap_access|.....JiBX_applicationMapBindingClassMapApplication_access|.....JiBX_applicationMapBindingFactory|.....accpac.Application|......ClassMap|......ClassMapContract|......ClassMapParameter|......ClassMapResource|......JiBX_ClassMapBindingClassMapContract_access|......JiBX_ClassMapBindingClassMapParameter_access|......JiBX_ClassMapBindingClassMapResource_access|......JiBX_ClassMapBindingClassMap_access|......JiBX_ClassMapBindingFactory|......JiBX_MungeAdapter|......JiBX_ViewResourceBindingFactory|......JiBX_ViewResourceBindingResourceViewField_access|......JiBX_ViewResourceBindingResourceVirtualField_access|......JiBX_ViewResourceBindingResource_access|......JiBX_accpacApplicationBindingApplication_access|......JiBX_accpacApplicationBindingFactory|......JiBX_portletMapBindingFactory|......JiBX_portletMapBindingPortletMap_access|......JiBX_portletMapBindingPortletSecurityResource_access|......JiBX_portletMapBindingPortlet_access|......JiBX_serviceMapBindingFactory|......JiBX_serviceMapBindingServiceMap_access|......JiBX_serviceMapBindingService_access|......OptionalFieldsView|......Portlet|......PortletMap|......PortletSecurityResource|......Resource|......ResourceViewField|......ResourceVirtualField|......Service|......ServiceMap|.....swtservice.JiBX_portletCategoriesMapBindingFactory|......JiBX_portletCategoriesMapBindingPortletCategoriesMap_access|......JiBX_portletCategoriesMapBindingPortletCategories_access|......PortletCategories|......PortletCategoriesMap";
	}
	
	
	
}
