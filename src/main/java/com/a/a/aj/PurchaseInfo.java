/*
 * Holds one in-app purchase record in seven public fields. It can be built from a key-value
 * bundle, copied field by field and compared on every field. Its nested state enum maps integer
 * indexes to purchased, cancelled or refunded.
 */
package com.a.a.aj;

import com.game.engine.errors.Bundle2;
import com.game.engine.errors.WrapException;

public class PurchaseInfo {
    public String orderId;
    public String productId;
    public String packageName;
    public PurchaseState purchaseState;
    public String notificationId;
    public long purchaseTime;
    public String developerPayload;

    public PurchaseInfo() {
    }

    public PurchaseInfo(String orderId, String productId, String packageName, PurchaseState purchaseState,
            String notificationId, long purchaseTime, String developerPayload) {
        this.orderId = orderId;
        this.productId = productId;
        this.packageName = packageName;
        this.purchaseState = purchaseState;
        this.notificationId = notificationId;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
    }

    /**
     * The bundle's required getters read purchaseState, productId, packageName and purchaseTime,
     * while orderId, notificationId and developerPayload use optString with a null default.
     */
    public static PurchaseInfo fromBundle(com.game.engine.errors.Bundle2 bundle) throws WrapException {
        PurchaseInfo info = new PurchaseInfo();
        // The state index goes through fromIndex, so an out-of-range value such as 5 becomes
        // CANCELLED instead of throwing.
        info.purchaseState = PurchaseState.fromIndex(bundle.getInt("purchaseState"));
        info.productId = bundle.getString("productId");
        info.packageName = bundle.getString("packageName");
        info.purchaseTime = bundle.getLong("purchaseTime");
        info.orderId = bundle.optString("orderId", (String) null);
        info.notificationId = bundle.optString("notificationId", (String) null);
        info.developerPayload = bundle.optString("developerPayload", (String) null);
        return info;
    }

    public PurchaseInfo copy() {
        // The copy is shallow: the new instance shares the same string and enum references.
        return new PurchaseInfo(orderId, productId, packageName, purchaseState,
                notificationId,purchaseTime, developerPayload);
    }

    @Override
	public Object clone() {
		return copy();
	}

	@Override
	public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PurchaseInfo other = (PurchaseInfo) obj;
        // String fields match when both are null or when they are equal by value; the enum is
        // compared by identity and the time numerically.
        if (developerPayload == null) {
            if (other.developerPayload != null)
                return false;
        } else if (!developerPayload.equals(other.developerPayload))
            return false;
        if (notificationId == null) {
            if (other.notificationId != null)
                return false;
        } else if (!notificationId.equals(other.notificationId))
            return false;
        if (orderId == null) {
            if (other.orderId != null)
                return false;
        } else if (!orderId.equals(other.orderId))
            return false;
        if (packageName == null) {
            if (other.packageName != null)
                return false;
        } else if (!packageName.equals(other.packageName))
            return false;
        if (productId == null) {
            if (other.productId != null)
                return false;
        } else if (!productId.equals(other.productId))
            return false;
        if (purchaseState != other.purchaseState)
            return false;
        if (purchaseTime != other.purchaseTime)
            return false;
        return true;
	}

	@Override
	public String toString() {
		// Only the order ID is shown, and String.valueOf turns a null ID into the text null.
		return String.valueOf(orderId);
	}

	public enum PurchaseState {
        PURCHASED,
        CANCELLED,
        REFUNDED;

        public static PurchaseState fromIndex(int index) {
            PurchaseState[] values = PurchaseState.values();
            if (index < 0 || index >= values.length) {
                // invalid state, just return CANCELLED
                return CANCELLED;
            }
            // Indexes follow declaration order: 0 is PURCHASED, 1 is CANCELLED and 2 is REFUNDED.
            return values[index];
        }
    }
}
