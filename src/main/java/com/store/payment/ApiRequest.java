/*
 * Base state shared by the payment API result types: a result code plus the service that produced
 * it, known by both number and name. setServiceCode keeps the two in step by deriving the name
 * from the code, so callers normally set the code and may read either. Fields start at -1 or null
 * to mark "not yet set".
 */
package com.store.payment;

abstract class ApiRequest {

    /**
     * Stays -1 until a caller stores the outcome with setResultCode.
     */
    protected int resultCode = -1;
    protected String serviceName = null;
    protected int serviceCode = -1;

    int getResultCode() {
        return resultCode;
    }

    void setResultCode(int rs) {
        resultCode = rs;
    }

    void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    String getServiceName() {
        return serviceName;
    }

    /**
     * Stores the code, then looks up its name in the fixed table below. For example, 6004 gives
     * "getItemInbox", while a code outside the table, such as 6008, is kept but leaves the name
     * empty.
     */
    void setServiceCode(int code) {
        this.serviceCode = code;

        String svcName = "";
        switch (code) {
            case 2300: {
                svcName = "countrySearchEx";
                break;
            }
            case 5010: {
                svcName = "login";
                break;
            }
            case 6001: {
                svcName = "easybuyPurchaseItem";
                break;
            }
            case 6002: {
                svcName = "creditcardPurchaseItem";
                break;
            }
            case 6003: {
                svcName = "getItemsInbox";
                break;
            }
            case 6004: {
                svcName = "getItemInbox";
                break;
            }
            case 6005: {
                svcName = "getItemList";
                break;
            }
            case 6006: {
                svcName = "appItemPurchaseCyberCash";
                break;
            }
            case 6007: {
                svcName = "getPaymentMethodSearch";
                break;
            }
            case 6009: {
                svcName = "appItemPurchasePrepaid";
                break;
            }
            case 6012: {
                svcName = "microPurchase";
                break;
            }
            case 6013: {
                svcName = "microPurchaseAuthCode";
                break;
            }
        }

        // Runs for every code, so any name set earlier with setServiceName is replaced, even by an
        // empty one.
        setServiceName(svcName);
    }

    int getServiceCode() {
        return serviceCode;
    }

}
