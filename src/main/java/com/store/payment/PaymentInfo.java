/*
 * Stores the fields of the last submitted payment and logs each submission.
 */
package com.store.payment;

/**
 * The payment that a method hands on when the buyer submits it: the item, what it costs and the
 * two values the buyer typed in. It keeps the last one submitted.
 */
final class PaymentInfo {

    /**
     * -1 and null mark that no payment has been submitted yet; each submit overwrites every field.
     */
    protected int itemType = -1;
    protected String description = null;
    protected String number = null;
    protected String pin = null;
    protected double amount = -1;
    protected String code = null;

    void submitPayment(int itemType, String description, String number, String pin, double amount, String code) {
        this.itemType = itemType;
        this.description = description;
        this.number = number;
        this.pin = pin;
        this.amount = amount;
        this.code = code;
        // Only the code and amount are logged, never the typed number or PIN.
        Logger.log("payment submitted: " + code + " " + amount);
    }

}
