package com.zenvonor.orion.sdata.servlet;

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
		return ClassMapApplication.newInstance(className, ResourceKind.class,
				new Class<?>[] {ApplicationContext.class, ResourceContext.class},
				new Object[] {applicationContext, context},
				"The " + className + " class must implement a constructor that takes in "
					+ "the application context and resource context as parameters.",
				"Could not find the class " + className + " which implements the resource kind.");
	}
}
