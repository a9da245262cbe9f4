/*
 * Listens for incoming SMS broadcasts and pulls a pin code out of messages from two fixed sender
 * addresses, handing each pin found to the current SmsListener. The receiver supplies its own
 * IntentFilter for registration. onReceive decodes each PDU into an SmsMessage, checks the sender,
 * and passes the message to extractPinCode, which strips a known prefix taken from a string-array
 * resource.
 */
package net.talveren.asdk.core.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;

import net.talveren.asdk.core.RR;

public class SmsReceiver extends BroadcastReceiver implements ISmsReceiver {
    public static interface SmsListener {
        void onReceived(String pincode);
    }
    
    /**
     * Compared with the intent action in onReceive, and used as the only action of the filter from
     * getIntentFilter.
     */
    static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    
    private static final String SMS_ORIGINATING_ADDRESS = "GREE";
    private static final String SMS_ORIGINATING_ADDRESS_FOR_TEST = "testG";

    /**
     * Built on the first call to getIntentFilter and then reused, so every registration gets the
     * same filter object.
     */
    private IntentFilter mIntentFilter = null;
    /**
     * May be null, in which case a pin that is found is dropped; replaced through setListener.
     */
    private SmsListener mListener;
    
    public SmsReceiver(SmsListener listener) {
        mListener = listener;
    }

    /**
     * The pin is the 4 characters after the first matching prefix, or the first 4 characters when
     * no prefix matches. For prefix "Code:" and body "Code:1234", the result is "1234". A body too
     * short for 4 characters, or a result containing any non-digit, gives null.
     */
    private String extractPinCode(Context context, SmsMessage smsMessage) {
        String smsBody = null;
        String pincode = null;
        if(null != smsMessage) {
            smsBody = smsMessage.getMessageBody();
            String prefix = getSmsBodyPrefix(context, smsBody);
            if(null != prefix) {
                int beginPos = prefix.length();
                int endPos = beginPos + "XXXX".length();
                if(endPos <= smsBody.length()) { 
                    pincode = smsBody.substring(beginPos, endPos);
                }
            } else if ("XXXX".length() <= smsBody.length()) {
                pincode = smsBody.substring(0, "XXXX".length());
            }
            if(null != pincode && !(pincode.matches("\\d*"))) {
                pincode = null;
            }
        }
        return pincode;
    }

    private String getSmsBodyPrefix(Context context, String smsBody) {
        String prefix = null;
        if(null != smsBody) {
            // Prefixes are tried in array order and the first match wins. With entries "PIN" then
            // "PIN:", body "PIN:1234" matches "PIN" and gives ":123", which is rejected as
            // non-digit.
            String[] filterArray = context.getResources().getStringArray(RR.array("gree_sms_filter_array"));
            for(String str : filterArray) {
                if(smsBody.startsWith(str)) {
                    prefix = str;
                    break;
                }
            }
        }
        return prefix;
    }

    @Override
    public IntentFilter getIntentFilter() {
        if(null == mIntentFilter) {
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(SMS_RECEIVED_ACTION);
        }
        return mIntentFilter;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(SMS_RECEIVED_ACTION.equals(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            
            // Each entry is decoded and checked on its own, so the parts of a multi-part message
            // are not joined and one broadcast may call the listener more than once.
            Object[] objects = (Object[])bundle.get("pdus");
            
            for (Object object : objects)
            {
                byte[] pdu = (byte[]) object;
                SmsMessage msg = SmsMessage.createFromPdu(pdu);
                
                String originatingAddress = msg.getOriginatingAddress();
                // Only a sender equal to one of the two fixed addresses, compared exactly, is
                // examined; all others are ignored.
                if(SMS_ORIGINATING_ADDRESS.equals(originatingAddress) ||
                        SMS_ORIGINATING_ADDRESS_FOR_TEST.equals(originatingAddress)) {
                    String pincode = extractPinCode(context, msg);
                    if(null != pincode && null != mListener) {
                        mListener.onReceived(pincode);
                    }
                }
            }
        }
    }

    @Override
    public void setListener(SmsListener listener) {
        mListener = listener;
    }

}
