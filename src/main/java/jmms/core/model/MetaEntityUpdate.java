/*
 * Update-operation config whose interceptors are ModelUpdateInterceptor instances.
 */
package jmms.core.model;

import leap.web.api.orm.ModelUpdateInterceptor;

public class MetaEntityUpdate extends MetaEntityOpBase<ModelUpdateInterceptor> {
}
