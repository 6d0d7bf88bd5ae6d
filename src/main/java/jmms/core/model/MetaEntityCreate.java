/*
 * Create-operation config whose interceptors are ModelCreateInterceptor instances.
 */
package jmms.core.model;

import leap.web.api.orm.ModelCreateInterceptor;

public class MetaEntityCreate extends MetaEntityOpBase<ModelCreateInterceptor> {
}
