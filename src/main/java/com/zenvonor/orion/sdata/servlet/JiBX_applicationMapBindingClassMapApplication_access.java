/*
 * JiBX unmarshaller for the application element. It reads the element's name and className
 * attributes into a ClassMapApplication.
 */
package com.zenvonor.orion.sdata.servlet;

import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_applicationMapBindingClassMapApplication_access implements IUnmarshaller
{


   public JiBX_applicationMapBindingClassMapApplication_access() {
   }


   public final boolean isPresent(IUnmarshallingContext context) throws JiBXException {
      return context.isAt(null, "application");
   }


   public final Object unmarshal(Object target, IUnmarshallingContext context) throws JiBXException {
      // A new instance is made only when no target is given; otherwise the passed object is
      // filled.
      if(target == null) {
         target = ClassMapApplication.JiBX_applicationMapBinding_newinstance_1_0(null, (UnmarshallingContext)context);
      }
      ClassMapApplication application = (ClassMapApplication)target;
      ((UnmarshallingContext)context).parseToStartTag(null, "application");
      application = ClassMapApplication.JiBX_applicationMapBinding_unmarshalAttr_1_0(application, (UnmarshallingContext)context);
      ((UnmarshallingContext)context).parsePastStartTag(null, "application");
      ((UnmarshallingContext)context).parsePastCurrentEndTag(null, "application");
      return application;
   }
}
