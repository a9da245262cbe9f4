/*
 * Prepaid-card variant of CardMethod that supplies its button caption and forwards submitted input
 * to PaymentInfo.
 */
package com.store.payment;

final class PrepaidCardMethod extends CardMethod {

    @Override
    String getButtonText() {
        return Strings.get("IDS_SAPPS_BUTTON_PREPAID_CARD");
    }

    @Override
    protected void submit(String x, String y) {
        // setInfo must have run beforehand, since info is dereferenced here.
        info.submitPayment(itemType, description, x, y, amount, code);
    }

}
