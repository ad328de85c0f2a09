/*
 * Shows a message and one allow button. The button asks for the SMS receive and read permissions
 * under MainWeb's SMS request code, and the screen closes as soon as the system answers, whether
 * access was granted or not. Subclasses change only the text, through getMessageId.
 */
package app.lorvetra.timyapp.activities;

import android.Manifest;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.lorvetra.timyapp.R;

/**
 * Says why the cost page needs SMS access, asks for it, then closes.
 */
public class PermissionDialogActivity extends AppCompatActivity {

    protected int getMessageId() {
        return R.string.sms_permission_cost;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_dialog);
        ((TextView) findViewById(R.id.text_permission_message)).setText(getMessageId());
        findViewById(R.id.button_permission_allow).setOnClickListener(v ->
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS},
                        MainWeb.SMS_PERMISSION_REQUEST_CODE));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Closes on any answer; the grant results are not examined here.
        finish();
    }
}
