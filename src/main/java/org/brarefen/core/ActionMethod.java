package org.brarefen.core;

import java.lang.reflect.Method;

/**
 * The rule-class method that an action names: it takes the context and the row's action value.
 */
public class ActionMethod extends ExecuteMethod {

    public ActionMethod(Method method) {
        super(method);
    }
}
