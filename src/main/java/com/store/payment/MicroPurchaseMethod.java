/*
 * A CardMethod whose button shows the micro purchase text from Strings.
 */
package com.store.payment;

final class MicroPurchaseMethod extends CardMethod {

    @Override
    String getButtonText() {
        return Strings.get("IDS_SAPPS_BUTTON_MICRO_PURCHASE");
    }

}
