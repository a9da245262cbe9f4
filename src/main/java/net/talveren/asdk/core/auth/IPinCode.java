/*
 * requestIVR or requestSMS asks for a pin for a country and phone number. commit then sends back
 * the pin the user entered, with the same country and number. isUpgrade marks the upgrade case in
 * all three calls.
 */
package net.talveren.asdk.core.auth;

/**
 * Registration, or upgrade of a lite user, by a pin sent to a phone.
 */
public interface IPinCode {
    void requestIVR(String country, String telno, boolean isUpgrade, Pincode.RequestListener listener);

    void requestSMS(String country, String telno, boolean isUpgrade, Pincode.RequestListener listener);

    void commit(String country, String telno, String pincode, boolean isUpgrade, Pincode.CommitListener listener);
}
