/*
 * Same screen and same permission request as PermissionDialogActivity, with only the message text
 * changed.
 */
package app.lorvetra.timyapp.activities;

import app.lorvetra.timyapp.R;

/**
 * The signup page's SMS permission screen: the code sent by SMS fills the form by itself.
 */
public class PermissionDialogOTPActivity extends PermissionDialogActivity {

    @Override
    protected int getMessageId() {
        return R.string.sms_permission_otp;
    }
}
