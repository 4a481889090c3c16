package org.brarefen.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The facts of one run, by name. Condition and action methods read and write them.
 */
public class Context {

    private final Map<String, Object> facts = new HashMap<String, Object>();

    public void put(String name, Object value) {
        facts.put(name, value);
    }

    public Object get(String name) {
        return facts.get(name);
    }
}
