/*
 * Delete-operation config whose interceptors are ModelDeleteInterceptor instances.
 */
package jmms.core.model;

import leap.web.api.orm.ModelDeleteInterceptor;

public class MetaEntityDelete extends MetaEntityOpBase<ModelDeleteInterceptor> {
}
