package jmms.core;

import leap.core.AppContext;
import leap.core.BeanFactory;

/**
 * The context of the running leap application.
 */
public class Ctx {

    /**
     * Returns the bean factory of current leap application, or null if leap is not started.
     */
    public static BeanFactory getBeanFactory() {
        AppContext context = AppContext.tryGetCurrent();
        return null == context ? null : context.getBeanFactory();
    }
}
