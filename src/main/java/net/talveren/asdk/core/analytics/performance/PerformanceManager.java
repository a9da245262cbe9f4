/*
 * Logs the elapsed time since createData at each recorded point. No state is kept beyond the
 * PerformanceData objects it hands out.
 */
package net.talveren.asdk.core.analytics.performance;

import net.talveren.asdk.core.GLog;

/**
 * Writes each point's time since the flow started to the SDK's log.
 */
public class PerformanceManager implements IPerformanceManager {
    private static final String TAG = "Performance";

    public PerformanceData createData(PerformanceIndexMap.PerformanceFlowIndex flow) {
        return new PerformanceData(flow);
    }

    public void recordData(PerformanceData data, String point) {
        // For example, a LOGIN run started at 1000 ms and recorded at 1250 ms with point done logs
        // "LOGIN done: 250 ms".
        GLog.d(TAG, data.mFlow + " " + point + ": " + (System.currentTimeMillis() - data.mStart) + " ms");
    }
}
