package org.brarefen.core;

/**
 * How much of a run is logged: nothing, the rules that triggered, or every evaluation.
 */
public enum TrackingLevel {
    NONE, TRUEEVALS, ALL
}
