/*
 * Passes the device's rotation in degrees to one listener and drops unknown readings; events
 * arrive only after the inherited enable() is called.
 */
package im.weshine.gif;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Follows the device's rotation and tells the listener each change, in degrees.
 */
public class OrientationDetector extends OrientationEventListener {
    private OnOrientationChangedListener listener;

    public OrientationDetector(Context context) {
        super(context);
    }

    public void setOnOrientationChangedListener(OnOrientationChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // ORIENTATION_UNKNOWN arrives when the device lies nearly flat, so the listener sees only
        // real angles.
        if (listener != null && orientation != ORIENTATION_UNKNOWN) {
            listener.onOrientationChanged(orientation);
        }
    }

    public interface OnOrientationChangedListener {
        void onOrientationChanged(int orientation);
    }
}
