/*
 * Common base for the selectable payment options. Subclasses supply the button caption, whether
 * the option is enabled and the view to show. This class carries the purchase details (amount,
 * price, code, item type, description) and the PaymentInfo that receives the payment. Numeric
 * fields start at -1 and the rest at null until set.
 */
package com.store.payment;

import android.content.Context;
import android.view.View;

abstract class PaymentMethod {

    protected PaymentInfo info = null;
    protected String methodKey = null;
    protected String label = null;
    protected double amount = -1;
    protected String price = null;
    protected String code = null;
    protected int itemType = -1;
    protected String description = null;
    protected View view = null;

    abstract String getButtonText();

    abstract boolean isEnabled();

    protected abstract View createView(Context c);

    void setAmount(double a) {
        amount = a;
    }

    double getAmount() {
        return amount;
    }

    void setPrice(String p) {
        price = p;
    }

    String getPrice() {
        return price;
    }

    void setCode(String c) {
        code = c;
    }

    void setItemType(int it) {
        itemType = it;
    }

    void setDescription(String d) {
        description = d;
    }

    void setInfo(PaymentInfo info) {
        this.info = info;
    }

    void setMethodKey(String key) {
        methodKey = key;
    }

    void setLabel(String l) {
        label = l;
    }

}
