package org.brarefen.api;

import java.util.Set;

import org.brarefen.core.Context;
import org.brarefen.core.ExecuteMethod;

/**
 * A rule that a rules engine evaluates against a context and, when it holds, executes.
 */
public interface Rule {

    String getName();

    /**
     * @return true when the rule's conditions hold for the context
     */
    boolean evaluate(Context context) throws ReflectiveOperationException;

    /**
     * @return the methods that the engine invokes on this rule, each with the context as its
     *         only argument
     */
    Set<ExecuteMethod> getExecuteMethods() throws ReflectiveOperationException;
}
