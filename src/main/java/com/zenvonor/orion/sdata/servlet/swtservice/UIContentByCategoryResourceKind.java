package com.zenvonor.orion.sdata.servlet.swtservice;

/**
 * Resource kind for UIContent feed grouped by version/language/category.
 */
final class UIContentByCategoryResourceKind extends VirtualHeaderJDBCResourceKind {

    /**
     * Create an instance of {@link UIContentByCategoryResourceKind}.
     *
     * @param applicationContext
     *            the context
     * @param connectionPool
     *            database connections
     * @param authToken
     *            the current request's token
     */
    public UIContentByCategoryResourceKind(ApplicationContext applicationContext,
                                           ConnectionPool connectionPool,
                                           String authToken) {

        // Same wrapped detail kind as the all-categories kind, but passes 3 instead of 2 to the
        // parent.
        super(3, new UIContentResourceKind(applicationContext, connectionPool, authToken));
    }

    @Override
    public String getName() {
        return "UIContentsByCategory";
    }
}
