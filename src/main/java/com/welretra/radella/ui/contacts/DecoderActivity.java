/*
 * Opens the camera to read QR codes, then either adds a contact or opens a channel, depending on
 * the prefix of the text it reads. `inflateBinding` checks the camera permission: if it is
 * granted, `initCamera` runs at once; otherwise it runs from `onRequestPermissionsResult`, and a
 * refusal closes the screen. The reader view stays null until `initCamera` runs, so the resume and
 * pause hooks skip the camera while the permission is pending. A recognised code stops further
 * reads and finishes the activity.
 */
package com.welretra.radella.ui.contacts;

import android.Manifest;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.PointF;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.welretra.radella.R;
import com.welretra.radella.base.BaseActivity2;
import com.welretra.radella.model.contact.ContactAdder;
import com.welretra.radella.ui.contacts.channel.ChannelActivity;
import com.welretra.radella.ui.home.HomeIntentKeys;

public class DecoderActivity extends BaseActivity2 implements QRCodeReaderView.OnQRCodeReadListener {
    private QRCodeReaderView qrCodeReaderView;
    /**
     * This final field with a constant initializer can serve as the case label in
     * `onRequestPermissionsResult`, which ties the answer back to this request.
     */
    private final int cameraPermissionRequestCode = 100;
    private String sourceId;

    protected void initCamera() {
        DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_decoder, container, true);
        qrCodeReaderView = findViewById(R.id.qrdecoderview);
        qrCodeReaderView.setOnQRCodeReadListener(this);

        // Stored for `ContactAdder.add`; it is null if the launching intent did not carry the
        // extra.
        sourceId = getIntent().getStringExtra(HomeIntentKeys.EXTRA_SOURCE_ID);
    }

    @Override
    public void inflateBinding() {
        if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA},
                cameraPermissionRequestCode);
        } else {
            initCamera();
        }
    }

    @Override
    public void initViews() {
        setTitle(R.string.scan_qr_code);
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // The id is the text after its prefix, e.g. "welretra_channel_id:abc" gives "abc". Text with
        // any other prefix is ignored and scanning continues.
        if (!TextUtils.isEmpty(text)) {
            String identityId_prefix = "welretra_identity_id:";
            String channel_prefix = "welretra_channel_id:";
            if (text.startsWith(identityId_prefix)) {
                // Removing the listener first stops later camera frames of the same code from
                // adding the contact again before `finish` takes effect.
                qrCodeReaderView.setOnQRCodeReadListener(null);
                final String identityId = text.substring(identityId_prefix.length());
                ContactAdder.add(this, sourceId, identityId);
                finish();
            } else if(text.startsWith(channel_prefix)){
                qrCodeReaderView.setOnQRCodeReadListener(null);
                String channelId = text.substring(channel_prefix.length());
                ChannelActivity.start(this, channelId);
                finish();
            }
        }
    }

    @Override
    public void a() {
    }

    @Override
    public void b() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null when the camera permission has not been granted yet, because `initCamera` has not
        // run.
        if (qrCodeReaderView != null) {
            try {
                qrCodeReaderView.getCameraManager().d();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (qrCodeReaderView != null) {
            try {
                qrCodeReaderView.getCameraManager().e();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case cameraPermissionRequestCode: {
                // An empty result array, as when the permission request is interrupted, is treated
                // like a refusal and closes the screen.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initCamera();
                } else {
                    finish();
                }
            }
            break;
        }
    }
}
