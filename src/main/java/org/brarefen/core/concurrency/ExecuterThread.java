/*
 * Evaluates each rule of a rule set against one context and, for each rule that returns true,
 * invokes its execute methods reflectively with that same context. run() does all the work, so the
 * pass happens on whichever thread runs this Runnable. Failures are logged and the loop continues
 * with the next rule; a RestartRulesAction sends it back to the first rule.
 */
package org.brarefen.core.concurrency;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.brarefen.api.Rule;
import org.brarefen.api.RuleSet;
import org.brarefen.core.Context;
import org.brarefen.core.ExecuteMethod;
import org.brarefen.core.TrackingLevel;
import org.brarefen.core.action.Action;
import org.brarefen.core.action.RestartRulesAction;

/**
 * This thread class will execute the given execute methods for a rule if the rule
 * meets its conditions
 */
public class ExecuterThread implements Runnable {

    private final RuleSet ruleSet;
    private final Context localContext;
    private final TrackingLevel trackingLevel;

    private static final Logger LOGGER = Logger.getLogger(ExecuterThread.class.getName());

    public ExecuterThread(RuleSet ruleSet, Context localContext, TrackingLevel trackingLevel) {
        this.localContext = localContext;
        this.ruleSet = ruleSet;
        this.trackingLevel = trackingLevel;
    }

    @Override
    public void run() {
        applyRules();
    }

    /**
     * This method applies the rules to the given rule set if the rule conditions are met
     */
    private void applyRules() {
        Iterator<Rule> iter = ruleSet.getRules().iterator();
        while (iter.hasNext()) {
            Rule rule = iter.next();
            String ruleName = rule.getName();
            // A rule whose evaluate throws keeps eval false, so it counts as not triggered and its
            // execute methods are skipped.
            boolean eval = false;
            try {
                eval = rule.evaluate(localContext);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, String.format("Unhandled Exception in evaluate method Rule '%s'.", ruleName));
            }
            if (eval) {
                // TRUEEVALS logs only rules that fired; ALL also logs the false evaluations in the
                // else branch below.
                if (trackingLevel == TrackingLevel.ALL || trackingLevel == TrackingLevel.TRUEEVALS) {
                    LOGGER.log(Level.INFO, "Rule ''{0}'' triggered.", ruleName);
                }
                try {
                    Set<ExecuteMethod> executeMethods = rule.getExecuteMethods();
                    for (ExecuteMethod executeMethod : executeMethods) {
                        // Method.invoke wraps anything the execute method throws in
                        // InvocationTargetException, unwrapped below; one throwing method skips
                        // the rest of this rule's execute methods.
                        executeMethod.getMethod().invoke(rule, localContext);
                    }
                } catch (Throwable throwable) {
                    if (throwable instanceof InvocationTargetException) {
                        InvocationTargetException invocation = ((InvocationTargetException) throwable);
                        if (invocation.getTargetException() instanceof RestartRulesAction) {
                            // A fresh iterator makes the next loop pass start at the first rule,
                            // so every rule, this one included, is evaluated again.
                            iter = ruleSet.getRules().iterator();
                        } else if (invocation.getTargetException() instanceof Action) {
                            // Other Action subclasses get no special handling here and are only
                            // logged.
                            LOGGER.log(Level.SEVERE, String.format("Unhandled Action in Rule '%s'.", ruleName));
                        } else {
                            LOGGER.log(Level.SEVERE, String.format("Unhandled exception in Rule '%s'.", ruleName),
                                    invocation.getTargetException());
                        }
                    } else {
                        // Covers throwables not raised by the execute method itself, such as
                        // IllegalAccessException or IllegalArgumentException from invoke.
                        LOGGER.log(Level.SEVERE, String.format("Unhandled exception in Rule '%s'.", ruleName), throwable);
                    }
                }
            } else {
                if (trackingLevel == TrackingLevel.ALL) {
                    LOGGER.log(Level.INFO, "Rule ''{0}'' has been evaluated to false, it has not been executed.", ruleName);
                }
            }
        }
    }
}
