/*
 * A CardMethod whose button shows the credit card text from Strings.
 */
package com.store.payment;

final class CreditCardMethod extends CardMethod {

    @Override
    String getButtonText() {
        return Strings.get("IDS_SAPPS_BUTTON_CREDIT_CARD");
    }

}
