package com.zenvonor.orion.sdata.servlet.accpac;

import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.impl.BindingFactoryBase;

public class JiBX_serviceMapBindingFactory extends BindingFactoryBase implements IBindingFactory
{
    private static IBindingFactory m_inst;

    //
    // Private constructor to force use of singleton.
    //
    private JiBX_serviceMapBindingFactory() {
        super(
            "serviceMapBinding",
            0,
            0,
            getClassList(),
            "com.zenvonor.orion.sdata.servlet.accpac.ClassMap|......ClassMapContract|......ClassMapResource|......ClassMapParameter|......Resource|......ResourceViewField|......ResourceVirtualField|......Application|.....ApplicationMap|.....ClassMapApplication|.....swtservice.PortletCategoriesMap|......PortletCategories|.....accpac.PortletMap|......Portlet|......PortletSecurityResource|......ServiceMap|......Service",
            "|||||||||||||||com.zenvonor.orion.sdata.servlet.accpac.JiBX_serviceMapBindingServiceMap_access|......JiBX_serviceMapBindingService_access",
            "|||||||||||||||com.zenvonor.orion.sdata.servlet.accpac.JiBX_serviceMapBindingServiceMap_access|......JiBX_serviceMapBindingService_access",
            new String[] {
                "",
                "http://www.w3.org/XML/1998/namespace",
                "http://www.w3.org/2001/XMLSchema-instance"
            },
            new String[] {
                "",
                "xml",
                "xsi"
            },
            "|||||||||||||||serviceMap|service",
            "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001",
            null,
            "",
            "",
            "",
            "",
            "",
            new String[] {
            }
        );
    }

    //
    // Returns version for compiler used to generate this binding factory.
    //
    public int getCompilerVersion() {
        return 196608;
    }

    //
    // Returns distribution for compiler used to generate this binding factory.
    //
    public String getCompilerDistribution() {
        return "jibx_1_2_1";
    }

    //
    // Gets the type index for a top-level mapped class within the factory.
    // @param cls top-level class to be resolved
    // @return index of class within factory
    //
    public int getTypeIndex(String cls) {
        // none of the specified classes can be used for unmarshalling
        return -1;
    }

    //
    // Gets the factory instance. The factory instance is created the first
    // time this method is called, and the same instance is returned on every
    // call.
    //
    public static IBindingFactory getInstance() {
        if (m_inst == null) {
            m_inst = new JiBX_serviceMapBindingFactory();
        }
        return m_inst;
    }

    //
    // Builds the ordered class list for the factory.
    // @return list of class names
    //
    private static String getClassList() {
        return "com.zenvonor.orion.sdata.servlet.ApplicationMap|.....ClassMapApplication|.....JiBX_applicationMapBindingApplicationMap_access|.....JiBX_applicationMapBindingClassMapApplication_access|.....JiBX_applicationMapBindingFactory|.....accpac.Application|......ClassMap|......ClassMapContract|......ClassMapParameter|......ClassMapResource|......JiBX_ClassMapBindingClassMapContract_access|......JiBX_ClassMapBindingClassMapParameter_access|......JiBX_ClassMapBindingClassMapResource_access|......JiBX_ClassMapBindingClassMap_access|......JiBX_ClassMapBindingFactory|......JiBX_MungeAdapter|......JiBX_ViewResourceBindingFactory|......JiBX_ViewResourceBindingResourceViewField_access|......JiBX_ViewResourceBindingResourceVirtualField_access|......JiBX_ViewResourceBindingResource_access|......JiBX_accpacApplicationBindingApplication_access|......JiBX_accpacApplicationBindingFactory|......JiBX_portletMapBindingFactory|......JiBX_portletMapBindingPortletMap_access|......JiBX_portletMapBindingPortletSecurityResource_access|......JiBX_portletMapBindingPortlet_access|......JiBX_serviceMapBindingFactory|......JiBX_serviceMapBindingServiceMap_access|......JiBX_serviceMapBindingService_access|......OptionalFieldsView|......Portlet|......PortletMap|......PortletSecurityResource|......Resource|......ResourceViewField|......ResourceVirtualField|......Service|......ServiceMap|.....swtservice.JiBX_portletCategoriesMapBindingFactory|......JiBX_portletCategoriesMapBindingPortletCategoriesMap_access|......JiBX_portletCategoriesMapBindingPortletCategories_access|......PortletCategories|......PortletCategoriesMap";
    }
}
