package com.zenvonor.orion.sdata.servlet.swtservice;

import com.zenvonor.orion.sdata.servlet.ResourceResponse;
import com.zenvonor.orion.sdata.servlet.ResourceResponseImpl;
import com.zenvonor.orion.sdata.servlet.SDataResponseEntry;

/**
 * Resource kind for UIContent feed grouped by version/language without any categories.
 */
final class UIContentAllCategoriesResourceKind extends VirtualHeaderJDBCResourceKind {

    /**
     * Create an instance of {@link UIContentAllCategoriesResourceKind}.
     */
    public UIContentAllCategoriesResourceKind(ApplicationContext applicationContext,
                                              ConnectionPool connectionPool,
                                              String authToken) {

        // Wraps a UIContentResourceKind as its detail source; the 2 goes to the parent, while the
        // by-category kind passes 3 for the same wrapped kind.
        super(2, new UIContentResourceKind(applicationContext, connectionPool, authToken));
    }

    @Override
    public String getName() {
        return "UIContentsAllCategories";
    }

    @Override
    protected ResourceResponse handleNonSchemaGetRequest(SDataResponseEntry entry, int responseCode) {
         // Only non-schema GET responses get the caching header; other responses use the parent's
         // handling.
         return new CachedResourceResponseImpl(entry, responseCode);
    }

    /**
     * The {@link ResourceResponse} for this resource kind.
     */
    private static class CachedResourceResponseImpl extends ResourceResponseImpl {

        /** the default caching time for clients */
        private static final int DEFAULT_CACHING_HOURS = 2; // two hours

        /**
         * Two hours in seconds: 2 * 60 * 60 = 7200, giving "public,max-age=7200".
         */
        private static final String CACHE_CONTROL = "public,max-age=" + (DEFAULT_CACHING_HOURS * 60 * 60);

        /**
         * Create an instance of {@link CachedResourceResponseImpl}.
         */
        public CachedResourceResponseImpl(SDataResponseEntry entry, int responseCode) {
            super(entry, responseCode);
        }

        @Override
        public String getCacheControl() {
            return CACHE_CONTROL;
        }
    }
}
