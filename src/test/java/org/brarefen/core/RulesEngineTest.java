/*
 * Checks that the engines apply rules end to end, using `DiscountRule` on the discount fixture and
 * `FlowRule` on tables written by `Tables`. A handler on the `ExecuterThread` logger collects each
 * message's formatted text into `log`, so tests can assert what was logged at each tracking level.
 * The tests cover matching and non-matching contexts, the multithreaded engine, each comparator,
 * and how `RestartRulesAction` and an unhandled `Action` change the run.
 */
package org.brarefen.core;

import static org.brarefen.core.Tables.action;
import static org.brarefen.core.Tables.condition;
import static org.brarefen.core.Tables.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.brarefen.api.RuleSet;
import org.brarefen.core.action.Action;
import org.brarefen.core.action.RestartRulesAction;
import org.brarefen.core.concurrency.ExecuterThread;
import org.brarefen.core.concurrency.MultithreadedRulesEngine;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RulesEngineTest {

    /**
     * The logger named after `ExecuterThread`; it is global, so the handler must be attached
     * before and detached after each test.
     */
    private final Logger executerLogger = Logger.getLogger(ExecuterThread.class.getName());
    private final List<String> log = new ArrayList<String>();
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            // `formatMessage` fills in the record's parameters without time or level, leaving just
            // the text that the assertions compare.
            log.add(new SimpleFormatter().formatMessage(record));
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @Before
    public void listen() {
        executerLogger.addHandler(handler);
    }

    @After
    public void stopListening() {
        // Removing the handler keeps handlers from earlier tests from collecting into other tests'
        // lists.
        executerLogger.removeHandler(handler);
    }

    /**
     * `DiscountRule` reads these keys; the age is boxed as an `Integer`, which its `age` method
     * casts back.
     */
    private static Context customer(String type, int age) {
        Context context = new Context();
        context.put("type", type);
        context.put("age", age);
        return context;
    }

    private static RuleSet ruleSet(BasicRule... rules) {
        RuleSet ruleSet = new RuleSet();
        for (BasicRule rule : rules) {
            ruleSet.addRule(rule);
        }
        return ruleSet;
    }

    @Test
    public void runsMatchingRowsActionsOnBasicRulesEngine() throws Exception {
        RuleSet ruleSet = ruleSet(new DiscountRule(Tables.DISCOUNT));
        BasicRulesEngine engine = new BasicRulesEngine();
        Context gold = customer("gold", 30);
        engine.fireRules(ruleSet, gold);
        // Gold at 30 matches `[gold, 18]` because Age uses `GE`, so that row's discount and
        // message are set.
        assertEquals(0.2, gold.get("discount"));
        assertEquals("gold discount", gold.get("message"));

        engine.setTrackingLevel(TrackingLevel.TRUEEVALS);
        Context young = customer("silver", 30);
        // Silver at 30 fails the silver row's age of 65 and the gold row's type, so no action
        // runs.
        engine.fireRules(ruleSet, young);
        assertNull(young.get("discount"));
        engine.fireRules(ruleSet, customer("silver", 65));
        // At `TRUEEVALS` only the silver customer at 65, who triggers the rule, is logged; the
        // rule's name comes from the table.
        assertEquals(Arrays.asList("Rule 'discount' triggered."), log);

        engine.setTrackingLevel(TrackingLevel.ALL);
        engine.fireRules(ruleSet, young);
        // At `ALL` the false evaluation is logged too, as the second entry.
        assertEquals("Rule 'discount' has been evaluated to false, it has not been executed.", log.get(1));
    }

    @Test
    public void runsEachContextOnMultithreadedRulesEngine() throws Exception {
        RuleSet ruleSet = ruleSet(new DiscountRule(Tables.DISCOUNT));
        MultithreadedRulesEngine engine = new MultithreadedRulesEngine(2);
        List<Context> contexts = Arrays.asList(customer("gold", 20), customer("silver", 70), customer("bronze", 40));
        for (Context context : contexts) {
            // Each context is submitted separately; the assertions after `stop` rely on all three
            // having run by then.
            engine.fireRules(ruleSet, context);
        }
        engine.stop();
        assertEquals("gold discount", contexts.get(0).get("message"));
        assertEquals("senior discount", contexts.get(1).get("message"));
        // Bronze matches no row, so no message is set.
        assertNull(contexts.get(2).get("message"));
    }

    @Test
    public void comparesByEachComparator() throws Exception {
        // Each entry pairs a comparator with the ages from 1 to 3 that hold against the row value
        // 2. For example, `GE` holds at 2 and 3, giving "23".
        String[][] expected = {{"==", "2"}, {"!=", "13"}, {"GT", "3"}, {"GE", "23"}, {"LT", "1"}, {"LE", "12"}};
        for (String[] comparator : expected) {
            // The table has one Age condition and no actions, so only `evaluate` is exercised.
            DiscountRule rule = new DiscountRule(Tables.write("compare", condition("Age", "age", "integer", comparator[0]),
                    "", row("2", "")));
            StringBuilder held = new StringBuilder();
            for (int age = 1; age <= 3; age++) {
                if (rule.evaluate(customer("gold", age))) {
                    held.append(age);
                }
            }
            // The comparator is the assertion message, naming the case that failed.
            assertEquals(comparator[0], comparator[1], held.toString());
        }
    }

    /**
     * Each table of this rule class holds in every context; its actions count or throw.
     */
    public static class FlowRule extends BasicRule {

        public FlowRule(String name, String action) throws Exception {
            // A single boolean condition `always` compared with `==` to true, plus one string
            // action whose value is the rule's name, so the action method gets the name as its
            // key.
            super(Tables.write(name, condition("Always", "always", "boolean", "=="), action(action, "string"),
                    row("true", name)));
        }

        public boolean always(Context context) {
            return true;
        }

        public void count(Context context, String name) {
            Integer runs = (Integer) context.get(name);
            // Counts runs under the rule's name, starting at 1.
            context.put(name, runs == null ? 1 : runs + 1);
        }

        public void restartOnce(Context context, String name) throws RestartRulesAction {
            // Throws only on the first run for a context, marking it first, so the restart happens
            // just once.
            if (context.get(name) == null) {
                context.put(name, true);
                throw new RestartRulesAction();
            }
        }

        public void act(Context context, String name) throws Action {
            // This `Action` is the control-flow exception from the action package, not a table
            // column.
            throw new Action();
        }
    }

    @Test
    public void restartsFromFirstRuleOnRestartRulesAction() throws Exception {
        Context context = new Context();
        // `first` counts 1, `restart` throws and the run starts over, `first` counts 2, `restart`
        // is now marked and passes, and `last` counts once.
        new BasicRulesEngine().fireRules(ruleSet(new FlowRule("first", "count"), new FlowRule("restart", "restartOnce"),
                new FlowRule("last", "count")), context);
        assertEquals(2, context.get("first"));
        assertEquals(1, context.get("last"));

        context = new Context();
        new BasicRulesEngine().fireRules(ruleSet(new FlowRule("action", "act"), new FlowRule("last", "count")), context);
        // The unhandled `Action` in the first rule is logged even at the default tracking level,
        // and the run goes on to `last`.
        assertEquals(1, context.get("last"));
        assertEquals(Arrays.asList("Unhandled Action in Rule 'action'."), log);
    }
}
