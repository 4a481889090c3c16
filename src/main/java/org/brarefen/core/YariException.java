package org.brarefen.core;

/**
 * The checked exception for every failure to load, check or convert a decision table.
 */
public class YariException extends Exception {

    private static final long serialVersionUID = 1L;

    public YariException(String message) {
        super(message);
    }

    public YariException(Throwable cause) {
        super(cause);
    }

    public YariException(String message, Throwable cause) {
        super(message, cause);
    }
}
