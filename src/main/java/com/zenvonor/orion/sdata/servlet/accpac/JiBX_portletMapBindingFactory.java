package com.zenvonor.orion.sdata.servlet.accpac;

import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.impl.BindingFactoryBase;

/**
 * JiBX marshal/unmarshal binding class.
 */
public class JiBX_portletMapBindingFactory
    extends BindingFactoryBase
    implements IBindingFactory
{
    //
    // Cached instance of binding factory class
    //
    private static IBindingFactory m_inst;
    /**
     * Constructor method.
     */
    private JiBX_portletMapBindingFactory() {
        super("portletMapBinding", 0, 0, getClassList(),
              "com.zenvonor.orion.sdata.servlet.accpac.ClassMap|......ClassMapContract|......ClassMapResource|......ClassMapParameter|......Resource|......ResourceViewField|......ResourceVirtualField|......Application|.....ApplicationMap|.....ClassMapApplication|.....swtservice.PortletCategoriesMap|......PortletCategories|.....accpac.PortletMap|......Portlet|......PortletSecurityResource|......ServiceMap|......Service",
              "||||||||||||com.zenvonor.orion.sdata.servlet.accpac.JiBX_portletMapBindingPortletMap_access|......JiBX_portletMapBindingPortlet_access|......JiBX_portletMapBindingPortletSecurityResource_access||",
              null,
              new String[] { "", "http://www.w3.org/XML/1998/namespace",
                  "http://www.w3.org/2001/XMLSchema-instance" }, null,
              "||||||||||||portletMap|portlet|securityResource||",
              "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001",
              null, "", "", "", "", "", new String[0]);
    }
    public int getCompilerVersion() {
        return 0x30000;
    }
    public String getCompilerDistribution() {
        return "jibx_1_2_1";
    }
    public int getTypeIndex(String uri) {
        return -1;
    }
    public static IBindingFactory getInstance() {
        if (m_inst == null) {
            m_inst = new JiBX_portletMapBindingFactory();
        }
        return m_inst;
    }
    /**
     * Get list of mapped classes.
     * @return mapped class list
     */
    private static String getClassList() {
        return "com.zenvonor.orion.sdata.servlet.ApplicationMap|.....ClassMapApplication|.....JiBX_applicationMapBindingApplicationMap_access|.....JiBX_applicationMapBindingClassMapApplication_access|.....JiBX_applicationMapBindingFactory|.....accpac.Application|......ClassMap|......ClassMapContract|......ClassMapParameter|......ClassMapResource|......JiBX_ClassMapBindingClassMapContract_access|......JiBX_ClassMapBindingClassMapParameter_access|......JiBX_ClassMapBindingClassMapResource_access|......JiBX_ClassMapBindingClassMap_access|......JiBX_ClassMapBindingFactory|......JiBX_MungeAdapter|......JiBX_ViewResourceBindingFactory|......JiBX_ViewResourceBindingResourceViewField_access|......JiBX_ViewResourceBindingResourceVirtualField_access|......JiBX_ViewResourceBindingResource_access|......JiBX_accpacApplicationBindingApplication_access|......JiBX_accpacApplicationBindingFactory|......JiBX_portletMapBindingFactory|......JiBX_portletMapBindingPortletMap_access|......JiBX_portletMapBindingPortletSecurityResource_access|......JiBX_portletMapBindingPortlet_access|......JiBX_serviceMapBindingFactory|......JiBX_serviceMapBindingServiceMap_access|......JiBX_serviceMapBindingService_access|......OptionalFieldsView|......Portlet|......PortletMap|......PortletSecurityResource|......Resource|......ResourceViewField|......ResourceVirtualField|......Service|......ServiceMap|.....swtservice.JiBX_portletCategoriesMapBindingFactory|......JiBX_portletCategoriesMapBindingPortletCategoriesMap_access|......JiBX_portletCategoriesMapBindingPortletCategories_access|......PortletCategories|......PortletCategoriesMap";
    }
}
