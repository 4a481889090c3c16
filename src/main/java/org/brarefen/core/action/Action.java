package org.brarefen.core.action;

/**
 * Base class for control-flow actions thrown from a rule's execute methods.
 */
public class Action extends Throwable {
}
