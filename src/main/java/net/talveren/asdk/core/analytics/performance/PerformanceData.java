/*
 * Holds the flow and its start time in milliseconds, taken when the object is built, so the clock
 * starts at createData.
 */
package net.talveren.asdk.core.analytics.performance;

/**
 * One timed run of a flow.
 */
public class PerformanceData {
    final PerformanceIndexMap.PerformanceFlowIndex mFlow;
    final long mStart = System.currentTimeMillis();

    PerformanceData(PerformanceIndexMap.PerformanceFlowIndex flow) {
        mFlow = flow;
    }
}
