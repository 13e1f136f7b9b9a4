// Stand-in for the QR code reader view of com.dlazaro66.qrcodereaderview (not served; a camera
// device): a plain view with the listener and the camera manager's start/stop calls under the names
// the app calls (d() start preview, e() stop preview). With no camera on this host no frame is
// decoded; a decoded text reaches the listener through onQRCodeRead.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class QRCodeReaderView extends FrameLayout {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);

        /** No camera found. */
        void a();

        /** A frame without a QR code. */
        void b();
    }

    /** The camera's preview switch. */
    public static class CameraManager {
        private boolean previewing;

        public void d() {
            previewing = true;
        }

        public void e() {
            previewing = false;
        }
    }

    private final CameraManager cameraManager = new CameraManager();
    private OnQRCodeReadListener listener;

    public QRCodeReaderView(Context context) {
        super(context);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /** Hands a decoded text to the listener, as a decoded preview frame does. */
    public void onQRCodeRead(String text) {
        if (listener != null && cameraManager.previewing) {
            listener.onQRCodeRead(text, new PointF[0]);
        }
    }
}
