package org.brarefen.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules that one engine run applies, in the order they were added.
 */
public class RuleSet {

    private final List<Rule> rules = new ArrayList<Rule>();

    public void addRule(Rule rule) {
        rules.add(rule);
    }

    public List<Rule> getRules() {
        return rules;
    }
}
