/*
 * Maps resource kind names to ResourceKind classes without regard to case, and builds a new
 * instance by reflection for every checked-out request. A static block fills the shared
 * name-to-class map once. The first constructor call creates one ConnectionPool, which every
 * instance of this pool then shares. checkOut reads the name from the request and picks a
 * constructor by kind: the two adhoc query kinds receive only the ApplicationContext, while the
 * others also get the connection pool and the auth token. checkIn shuts the instance down, and
 * shutdown closes every pooled connection.
 */
package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.accpac.sm.ASCIIComparer;
import com.zenvonor.orion.sdata.servlet.JDBCResourceKind;
import com.zenvonor.orion.sdata.servlet.ResourceKind;
import com.zenvonor.orion.sdata.servlet.ResourceKindPool;
import com.zenvonor.orion.sdata.servlet.ResourceResponse;
import com.zenvonor.orion.sdata.servlet.SDataRequest;
import com.zenvonor.orion.sdata.servlet.SDataResourceKindInfo;
import com.zenvonor.orion.sdata.servlet.SDataServletContext;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ResourceKindPoolImpl implements ResourceKindPool {

	private static final String PAGES_RESOURCE_KIND = "Pages";
	private static final String PORTLET_CATEGORIES_RESOURCE_KIND = "PortletCategories";
	private static final String SHORTCUTS_RESOURCE_KIND = "Shortcuts";
	private static final String PREFERENCESTORE_RESOURCE_KIND = "PreferenceStore";
	private static final String UIDEFINITION_RESOURCE_KIND = "UIDefinition";
	private static final String LANDINGPAGE_RESOURCEKIND = "LandingPage";
	private static final String PORTLETS_AND_CATEGORIES_RESOURCEKIND = "PortletsAndCategories";
	private static final String TSFLAT_RESOURCE_KIND = "TSJDBCTEST";
    private static final String ADHOCQUERY_FILE_CATEGORIES_RESOURCE_KIND = "AdhocQueryFileCategories";
    private static final String ADHOCQUERY_FILE_RESOURCE_KIND = "AdhocQueryFile";
	
	private static final String MOCK_JDBC_RESOURCE_KIND = "MockJDBCResource";
	/**
	 * Keys are ASCII lower-cased names, and lookups lower-case as well, so "Pages", "pages" and
	 * "PAGES" all resolve to PagesResourceKind.
	 */
	private static Map<String, Class<? extends ResourceKind>> classMap = new HashMap<String, Class<? extends ResourceKind>>();

	private final ApplicationContext applicationContext;
	/**
	 * Static, so it is shared by every instance of this class; it stays null until the first
	 * constructor creates it.
	 */
	private static ConnectionPool connectionPool;
	static {
		addToClassMap(PAGES_RESOURCE_KIND, PagesResourceKind.class);
		addToClassMap(PORTLET_CATEGORIES_RESOURCE_KIND, PortletCategoriesResourceKind.class);
		addToClassMap(TSFLAT_RESOURCE_KIND, TestJDBCResourceKindImpl.class);
		addToClassMap(SHORTCUTS_RESOURCE_KIND, ShortCutsResourceKind.class);
		addToClassMap(PREFERENCESTORE_RESOURCE_KIND, PreferenceStoreResourceKind.class);
		addToClassMap(MOCK_JDBC_RESOURCE_KIND, MockJDBCResourceKind.class);
		addToClassMap(UIDEFINITION_RESOURCE_KIND, UIDefinitionResourceKind.class);
		addToClassMap(LANDINGPAGE_RESOURCEKIND, LandingPageResourceKind.class);
		addToClassMap(PORTLETS_AND_CATEGORIES_RESOURCEKIND, PortletsAndCategoriesResourceKind.class);
		// These two are added with put directly rather than through addToClassMap, whose parameter
		// accepts only JDBCResourceKind subclasses; the key is lower-cased the same way.
		classMap.put(ASCIIComparer.toLowerCase(ADHOCQUERY_FILE_RESOURCE_KIND), AdhocQueryFileResourceKind.class);
		classMap.put(ASCIIComparer.toLowerCase(ADHOCQUERY_FILE_CATEGORIES_RESOURCE_KIND), AdhocQueryFileCategoryResourceKind.class);

		connectionPool = null;

	}

	/**
	 * Constructor. 
	 * @param sdataServletContext servlet context used to build the application context
	 */
	public ResourceKindPoolImpl(final SDataServletContext sdataServletContext) {
		applicationContext = new ApplicationContext(sdataServletContext);
		try {
			// The null check and the creation both run inside the lock on the passed context, so
			// calls that share that context build the pool once and later calls reuse it.
			synchronized (sdataServletContext){
				if (connectionPool == null) {
					connectionPool = new ConnectionPool(applicationContext);
				}
			}
		} catch (SQLException e) {
			// A failure while creating the pool is rethrown unchecked, so construction of this
			// object fails.
			throw new RuntimeException(e);
		}
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void checkIn(final ResourceKind resourceKind, final SDataRequest request,
			final ResourceResponse response, RuntimeException exception) {
		// Request, response and exception are ignored; each checked-out instance is used once and
		// is only shut down here.
		resourceKind.shutdown();
	}

	@Override
	public ResourceKind checkOut(final SDataRequest request, final String authToken) {
		// We return a new resource kind instance for each request.
		if (connectionPool != null) {
			String resourceName = request.getResourceKindName();
			return createResource(resourceName, authToken);
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<SDataResourceKindInfo> getResourceKindInfo() {
		// Returns null rather than a collection, so callers must handle null.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void shutdown() {
		// Because the pool is static, this closes connections shared by every instance of this
		// class.
		connectionPool.closeAllConnections();
	}

	private ResourceKind createResource(final String resourceKindName, final String authToken) {

		ResourceKind r = null;
		try {
			Class<? extends ResourceKind> resourceClass = getResourceClass(resourceKindName);
			// An unknown name gives no class, so checkOut returns null for it.
			if (resourceClass == null) {
				return null;
			} else if (resourceKindName.equalsIgnoreCase(ADHOCQUERY_FILE_CATEGORIES_RESOURCE_KIND) ||
					resourceKindName.equalsIgnoreCase(ADHOCQUERY_FILE_RESOURCE_KIND)) {
				 // For example, "adhocqueryfile" matches here ignoring case, and the class must
				 // have a public constructor that takes only an ApplicationContext.
				 Constructor<? extends ResourceKind> c = resourceClass.getConstructor(ApplicationContext.class);
				 r = (ResourceKind) c.newInstance(applicationContext);				
			} else {
				 // getConstructor finds only a public constructor with exactly
				 // (ApplicationContext, ConnectionPool, String); without one,
				 // NoSuchMethodException is wrapped below.
				 Constructor<? extends ResourceKind> c = resourceClass.getConstructor(ApplicationContext.class,
		                 ConnectionPool.class, String.class);
				 r = (ResourceKind) c.newInstance(applicationContext, connectionPool, authToken);
			}
		} catch (InstantiationException e) {
			// Every reflection failure is wrapped unchecked; an InvocationTargetException carries
			// whatever the resource constructor itself threw.
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
		return r;
	}

	private static void addToClassMap(final String resourceKindName,
			Class<? extends JDBCResourceKind> resourceKindClass) {
		// The name is lower-cased before storing so that getResourceClass, which lower-cases too,
		// matches it in any case.
		classMap.put(ASCIIComparer.toLowerCase(resourceKindName), resourceKindClass);
	}

	private static Class<? extends ResourceKind> getResourceClass(final String resourceKindName) {
		// Returns null for a name that was never registered.
		return classMap.get(ASCIIComparer.toLowerCase(resourceKindName));
	}

}
