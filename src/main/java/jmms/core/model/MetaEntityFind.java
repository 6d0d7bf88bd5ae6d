/*
 * Find-operation config whose interceptors are ModelFindInterceptor instances.
 */
package jmms.core.model;

import leap.web.api.orm.ModelFindInterceptor;

public class MetaEntityFind extends MetaEntityOpBase<ModelFindInterceptor> {
}
