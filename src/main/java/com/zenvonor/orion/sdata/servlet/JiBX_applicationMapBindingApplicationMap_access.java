/*
 * JiBX unmarshaller for the applicationMap element. isPresent tests whether the parser is at that
 * element, and unmarshal fills an ApplicationMap from the element's content.
 */
package com.zenvonor.orion.sdata.servlet;

import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_applicationMapBindingApplicationMap_access implements IUnmarshaller
{


   public JiBX_applicationMapBindingApplicationMap_access() {
   }


   public final boolean isPresent(IUnmarshallingContext context) throws JiBXException {
      return context.isAt(null, "applicationMap");
   }


   public final Object unmarshal(Object target, IUnmarshallingContext context) throws JiBXException {
      // A new map is created only when no target is passed, so an existing object can be filled in
      // place.
      if(target == null) {
         target = ApplicationMap.JiBX_applicationMapBinding_newinstance_1_0(null, (UnmarshallingContext)context);
      }
      ApplicationMap map = (ApplicationMap)target;
      ((UnmarshallingContext)context).parsePastStartTag(null, "applicationMap");
      map = ApplicationMap.JiBX_applicationMapBinding_unmarshal_1_0(map, (UnmarshallingContext)context);
      ((UnmarshallingContext)context).parsePastCurrentEndTag(null, "applicationMap");
      return map;
   }
}
