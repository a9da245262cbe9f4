/*
 * Names the flows whose timings IPerformanceManager can record.
 */
package net.talveren.asdk.core.analytics.performance;

public class PerformanceIndexMap {

    public enum PerformanceFlowIndex {
        LOGIN, PAYMENT_DEPOSIT_IAB
    }
}
