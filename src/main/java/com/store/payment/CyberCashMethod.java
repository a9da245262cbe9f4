/*
 * A CardMethod whose button shows the cyber cash text from Strings.
 */
package com.store.payment;

final class CyberCashMethod extends CardMethod {

    @Override
    String getButtonText() {
        return Strings.get("IDS_SAPPS_BUTTON_CYBER_CASH");
    }

}
