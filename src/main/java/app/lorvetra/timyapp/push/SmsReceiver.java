/*
 * Scans each message of an incoming SMS broadcast for a four-digit run that stands alone. The
 * first one found is sent inside the app as a local broadcast, and scanning then stops.
 */
package app.lorvetra.timyapp.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the 4-digit code out of an incoming SMS and hands it on as local broadcast "OTP_RECEIVED".
 */
public class SmsReceiver extends BroadcastReceiver {

    /**
     * The lookbehind and lookahead reject digits next to the run: "code 4821." matches 4821, while
     * 48210 gives no match.
     */
    private static final Pattern OTP = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)");

    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            final Matcher matcher = OTP.matcher(message.getMessageBody());
            if (matcher.find()) {
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new Intent("OTP_RECEIVED").putExtra("otp", matcher.group()));
                return;
            }
        }
    }
}
