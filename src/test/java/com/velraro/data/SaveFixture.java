package com.velraro.data;

import org.robolectric.RuntimeEnvironment;

/** Opens the save data afresh, as the program's start does, pointed at the given game server. */
public final class SaveFixture {
    /** Closes the save data, so that the program's start opens it afresh. */
    public static void forget() {
        PurchaseStore.instance = null;
    }

    public static PurchaseStore open(String endpoint) {
        PurchaseStore.instance = null;
        return PurchaseStore.createInstance(RuntimeEnvironment.getApplication(), endpoint);
    }
}
