/*
 * Base of the payment methods whose view is two text fields and a button; subclasses only supply
 * the button text. createView builds the view, and a click passes the fields' current text to
 * submit. submit hands that text on, with the method's item, description, amount and code, to the
 * attached PaymentInfo.
 */
package com.store.payment;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A payment method paid with two values the buyer types in, such as a card number and its PIN.
 * Its view holds the two fields and a button that submits them.
 */
abstract class CardMethod extends PaymentMethod {

    /**
     * Hands the typed values to the payment, with the fields set earlier on this method.
     */
    protected void submit(String x, String y) {
        // info must be attached first; isEnabled reports whether it is.
        info.submitPayment(itemType, description, x, y, amount, code);
    }

    @Override
    boolean isEnabled() {
        // nothing can be submitted until a payment is attached
        return info != null;
    }

    @Override
    protected View createView(Context c) {
        LinearLayout layout = new LinearLayout(c);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText x = new EditText(c);
        final EditText y = new EditText(c);
        Button button = new Button(c);
        button.setText(getButtonText());
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reads the fields at click time, so the text typed last is what gets sent.
                submit(x.getText().toString(), y.getText().toString());
            }
        });
        layout.addView(x);
        layout.addView(y);
        layout.addView(button);
        // Kept in view as well as returned.
        view = layout;
        return layout;
    }

}
