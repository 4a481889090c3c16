package org.brarefen.core;

import java.lang.reflect.Method;

/**
 * The rule-class method that a condition names: it takes the context and returns the value to
 * compare.
 */
public class ConditionMethod extends ExecuteMethod {

    public ConditionMethod(Method method) {
        super(method);
    }
}
