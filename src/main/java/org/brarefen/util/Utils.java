/*
 * Shared default constants for a rule's name, description, priority and priority threshold.
 */
package org.brarefen.util;

public class Utils {
	public static final String DEFAULT_RULE_NAME = "rule"; //$NON-NLS-1$
	public static final String DEFAULT_RULE_DESCRIPTION = "description"; //$NON-NLS-1$
	/**
	 * One less than the default threshold, so the default priority sits just below it.
	 */
	public static final int DEFAULT_RULE_PRIORITY = Integer.MAX_VALUE - 1;
	public static final int DEFAULT_RULE_PRIORITY_THRESHOLD = Integer.MAX_VALUE;

	private Utils() {
	}
}
