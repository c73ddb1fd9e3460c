package com.zenvonor.orion.sdata.servlet;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import com.zenvonor.orion.sdata.servlet.accpac.ApplicationContext;

/**
 * Creates resource kinds by class name.
 */
public abstract class AbstractResourceFactory implements ResourceFactory {

	/**
	 * Instantiates the class named by className through its public (ApplicationContext,
	 * ResourceContext) constructor, so every resource kind class needs exactly that constructor.
	 * Each reflective failure is rethrown unchecked, so callers never handle checked exceptions
	 * here.
	 *
	 * @param className the fully qualified name of the resource kind class
	 * @param applicationContext the application context handed to the constructor
	 * @param context the resource context handed to the constructor
	 * @return the new resource kind
	 */
	public ResourceKind createResource(String className,
			ApplicationContext applicationContext, ResourceContext context) {
		ResourceKind resource = null;

		try {
			// asSubclass throws ClassCastException if the named class does not implement
			// ResourceKind; that exception is not caught here.
			Class<? extends ResourceKind> resourceClass = Class.forName(
					className).asSubclass(ResourceKind.class);

			Constructor<? extends ResourceKind> m;
			try {
				m = resourceClass.getConstructor(
					ApplicationContext.class, ResourceContext.class);
			}
			catch (java.lang.NoSuchMethodException e) {
				throw new RuntimeException("The " + className +
					" class must implement a constructor that takes in " +
					"the application context and resource context as " +
					"parameters.");
			}

			resource = m.newInstance(applicationContext, context);

		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Could not find the class "
					+ className + " which implements the resource kind.", e);
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
		return resource;
	}
}
