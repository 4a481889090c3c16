package org.brarefen.core;

import java.lang.reflect.Method;

/**
 * A method of a rule class that the engine invokes.
 */
public class ExecuteMethod {

    private final Method method;

    public ExecuteMethod(Method method) {
        this.method = method;
    }

    public Method getMethod() {
        return method;
    }
}
