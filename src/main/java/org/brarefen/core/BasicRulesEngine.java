package org.brarefen.core;

import org.brarefen.api.RuleSet;
import org.brarefen.core.concurrency.ExecuterThread;

/**
 * Applies a rule set to a context on the calling thread.
 */
public class BasicRulesEngine {

    protected TrackingLevel trackingLevel = TrackingLevel.NONE;

    public void setTrackingLevel(TrackingLevel trackingLevel) {
        this.trackingLevel = trackingLevel;
    }

    public void fireRules(RuleSet ruleSet, Context context) {
        applyRules(ruleSet, context);
    }

    protected void applyRules(RuleSet ruleSet, Context localContext) {
        new ExecuterThread(ruleSet, localContext, trackingLevel).run();
    }

    /**
     * Nothing runs apart from the caller here, so there is nothing to stop.
     */
    public void stop() {
    }
}
