/*
 * A resource factory that passes every createResource call unchanged to the inherited
 * implementation and adds no behaviour of its own.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.orion.sdata.servlet.AbstractResourceFactory;
import com.zenvonor.orion.sdata.servlet.ResourceContext;
import com.zenvonor.orion.sdata.servlet.ResourceKind;

public class ResourceKindFactory extends AbstractResourceFactory {

    public ResourceKindFactory() {
    }

    @Override
    public ResourceKind createResource(final String className, final ApplicationContext appContext, final ResourceContext context) {
        return super.createResource(className, appContext, context);
    }
}
