/*
 * createData starts a clock for a flow, and recordData reports the time elapsed at each named
 * point of that run.
 */
package net.talveren.asdk.core.analytics.performance;

/**
 * Times the SDK's flows (sign-in, deposit) from start to each named point.
 */
public interface IPerformanceManager {
    PerformanceData createData(PerformanceIndexMap.PerformanceFlowIndex flow);

    void recordData(PerformanceData data, String point);
}
