package org.brarefen.core.concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.brarefen.api.RuleSet;
import org.brarefen.core.BasicRulesEngine;
import org.brarefen.core.Context;

/**
 * This implementation of a rules engine extends
 * the BasicRulesEngine and applies the rules to a rule
 * set on a thread from a fixed-size pool.
 *
 * To clean up, call the stop() method.
 */
public class MultithreadedRulesEngine extends BasicRulesEngine {
    private static final Logger LOGGER = Logger.getLogger(
            MultithreadedRulesEngine.class.getName());

    private int threadPoolSize = 10;

    /**
     * Created in the constructor. After stop(), the pool rejects tasks from applyRules.
     */
    private final ExecutorService pool;

    public MultithreadedRulesEngine() {
        pool = Executors.newFixedThreadPool(threadPoolSize);
    }

    public MultithreadedRulesEngine(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
        // A size below 1 makes newFixedThreadPool throw IllegalArgumentException.
        pool = Executors.newFixedThreadPool(threadPoolSize);
    }

    @Override
    public void stop() {
        pool.shutdown();
        // Waits at most five rounds of 30 seconds, 150 seconds in all. Running tasks are not
        // cancelled here.
        for (int i = 0; i < 5; i++) {
            try {
                if (pool.awaitTermination(30, TimeUnit.SECONDS)) {
                    LOGGER.info("multi-threaded rules have all be stopped gracefully");
                    return;
                } else {
                    if (i < 4) {
                        LOGGER.info("waiting 30 more seconds for all rules to stop executing...");
                    } else {
                        LOGGER.warning("unable to wait for rules threads to stop gracefully");
                    }
                }
            } catch (InterruptedException ex) {
                // An interrupt ends the wait; the flag is set again for the caller to see.
                LOGGER.warning("interrupt exception when waiting to join threads!");
                Thread.currentThread().interrupt();
                return;
            }
        }
    }


    @Override
    protected void applyRules(RuleSet ruleSet, Context localContext) {
        // Returns at once; the rules run later on a pool thread.
        pool.execute(new ExecuterThread(ruleSet, localContext, trackingLevel));
    }
}
