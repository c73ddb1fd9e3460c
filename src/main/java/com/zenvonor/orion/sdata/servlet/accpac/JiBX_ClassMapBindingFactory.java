package com.zenvonor.orion.sdata.servlet.accpac;

import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.impl.BindingFactoryBase;

/**
 * Binding class for mapping configuration XML to resource classes.
 */
public class JiBX_ClassMapBindingFactory extends BindingFactoryBase implements IBindingFactory {
	// private constructor, to force creation via getInstance() call
	private JiBX_ClassMapBindingFactory() {
		super( "ClassMapBinding",
		        0,
		        0,
		        getClassList(),
		        "com.zenvonor.orion.sdata.servlet.accpac.ClassMap|......ClassMapContract|......ClassMapResource|......ClassMapParameter|......Resource|......ResourceViewField|......ResourceVirtualField|......Application|.....ApplicationMap|.....ClassMapApplication|.....swtservice.PortletCategoriesMap|......PortletCategories|.....accpac.PortletMap|......Portlet|......PortletSecurityResource|......ServiceMap|......Service",
		        "com.zenvonor.orion.sdata.servlet.accpac.JiBX_ClassMapBindingClassMap_access|......JiBX_ClassMapBindingClassMapContract_access|......JiBX_ClassMapBindingClassMapResource_access|......JiBX_ClassMapBindingClassMapParameter_access|||||||||||||",
		        null,
		        new String[] { "", "http://www.w3.org/XML/1998/namespace", "http://www.w3.org/2001/XMLSchema-instance" },
		        null,
		        "classMap|contract|resource|parameter|||||||||||||",
		        "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001",
		        null,
		        "",
		        "",
		        "",
		        "",
		        "",
		        new String[] {

		        } );
	}

	public int getCompilerVersion() {
		return 196608;
	}

	public String getCompilerDistribution() {
		return "jibx_1_2_1";
	}

	public int getTypeIndex( String name ) {
		return -1;
	}

	/**
	 * Get singleton instance of this class.
	 * 
	 * @return singleton instance.
	 */
	public static IBindingFactory getInstance() {
		if (instance == null) {
			instance = new JiBX_ClassMapBindingFactory();
		}
		return instance;
	}

	private static IBindingFactory instance;

	// private method returning top-level classes for this factory
	private static String getClassList() {
		return "com.zenvonor.orion.sdata.servlet.ApplicationMap|.....ClassMapApplication|.....JiBX_applicationMapBindingApplicationMap_access|.....JiBX_applicationMapBindingClassMapApplication_access|.....JiBX_applicationMapBindingFactory|.....accpac.Application|......ClassMap|......ClassMapContract|......ClassMapParameter|......ClassMapResource|......JiBX_ClassMapBindingClassMapContract_access|......JiBX_ClassMapBindingClassMapParameter_access|......JiBX_ClassMapBindingClassMapResource_access|......JiBX_ClassMapBindingClassMap_access|......JiBX_ClassMapBindingFactory|......JiBX_MungeAdapter|......JiBX_ViewResourceBindingFactory|......JiBX_ViewResourceBindingResourceViewField_access|......JiBX_ViewResourceBindingResourceVirtualField_access|......JiBX_ViewResourceBindingResource_access|......JiBX_accpacApplicationBindingApplication_access|......JiBX_accpacApplicationBindingFactory|......JiBX_portletMapBindingFactory|......JiBX_portletMapBindingPortletMap_access|......JiBX_portletMapBindingPortletSecurityResource_access|......JiBX_portletMapBindingPortlet_access|......JiBX_serviceMapBindingFactory|......JiBX_serviceMapBindingServiceMap_access|......JiBX_serviceMapBindingService_access|......OptionalFieldsView|......Portlet|......PortletMap|......PortletSecurityResource|......Resource|......ResourceViewField|......ResourceVirtualField|......Service|......ServiceMap|.....swtservice.JiBX_portletCategoriesMapBindingFactory|......JiBX_portletCategoriesMapBindingPortletCategoriesMap_access|......JiBX_portletCategoriesMapBindingPortletCategories_access|......PortletCategories|......PortletCategoriesMap";
	}
}
