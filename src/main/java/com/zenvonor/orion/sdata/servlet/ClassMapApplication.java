package com.zenvonor.orion.sdata.servlet;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Maps an application name to the class that implements its SData provider.
 */
public final class ClassMapApplication implements IUnmarshallable {

	private String name;
	private String className;

	public String getName() {
		return name;
	}

	/**
	 * Instantiates the class named by className through its public (SDataServletContext, String)
	 * constructor, so every provider class needs exactly that constructor.
	 */
	SDataProvider getClass(SDataServletContext servletContext,
			String applicationName) {
		return newInstance(className, SDataProvider.class,
				new Class<?>[] {SDataServletContext.class, String.class},
				new Object[] {servletContext, applicationName},
				"The " + className + 
					"class must implement a constructor that takes in " +
					"the servlet context and application name as " +
					"parameters.",
				"Could not find the class "
					+ className + " which implements the "
					+ applicationName + "SData application.");
	}

	/**
	 * Instantiates the class named by className, which must extend type, through its public
	 * constructor of the given parameter types. Each reflective failure is rethrown unchecked, so
	 * callers never handle checked exceptions here; a missing constructor or class is reported
	 * with the message given for it.
	 */
	static <T> T newInstance(String className, Class<T> type, Class<?>[] parameterTypes,
			Object[] arguments, String noConstructorMessage, String notFoundMessage) {
		T c = null;

		try {
			// asSubclass throws ClassCastException if the named class does not extend
			// type; that exception is not caught here.
			Class<? extends T> providerClass = Class.forName(
					className).asSubclass(type);
			
			Constructor<? extends T> m;
			try {
				m = providerClass.getConstructor(parameterTypes);
			}
			catch (java.lang.NoSuchMethodException e) {
				throw new RuntimeException(noConstructorMessage);
			}
			
			c = m.newInstance(arguments);
			
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(notFoundMessage, e);
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
		return c;
	}
  
  /**
   * Private setters are only reached from the JiBX unmarshalling methods below.
   */
  private void setName(String name) {
      this.name = name;
      return;
   }

  private void setClassName(String className) {
      this.className = className;
      return;
   }


   public static final String JiBX_bindingList = "|com.zenvonor.orion.sdata.servlet.JiBX_applicationMapBindingFactory|";

   public static ClassMapApplication JiBX_applicationMapBinding_newinstance_1_0
    (ClassMapApplication instance, UnmarshallingContext context) throws JiBXException {
      if(instance == null) {
         instance = new ClassMapApplication();
      }
      return instance;
   }

   /**
    * Copies the name and className attributes onto the instance; an absent attribute is passed on
    * as whatever attributeText returns for it.
    */
   public static ClassMapApplication JiBX_applicationMapBinding_unmarshalAttr_1_0
    (ClassMapApplication instance, UnmarshallingContext context) throws JiBXException {
      String cur;
      // The push and pop must stay paired so the context's object stack is balanced after each
      // application element.
      context.pushTrackedObject(instance);
      cur = context.attributeText(null, "name");
      instance.setName(cur);
      cur = context.attributeText(null, "className");
      instance.setClassName(cur);
      context.popObject();
      return instance;
   }


   public ClassMapApplication() {
   }


   /**
    * Hands off to the unmarshaller registered under this class name, so the binding must register
    * it under exactly that string.
    */
   public void unmarshal(IUnmarshallingContext context) throws JiBXException {
      context.getUnmarshaller("com.zenvonor.orion.sdata.servlet.ClassMapApplication").unmarshal(this, context);
   }



   public String JiBX_className() {
      return "com.zenvonor.orion.sdata.servlet.ClassMapApplication";
   }


}
