/*
 * Thrown from an execute method, makes rule iteration start again from the first rule.
 */
package org.brarefen.core.action;

public class RestartRulesAction extends Action {
}
