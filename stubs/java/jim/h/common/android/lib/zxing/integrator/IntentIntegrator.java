/*
 * Stand-in for the zxing IntentIntegrator of jim.h's zxing library (not served by the registry):
 * asks a barcode scanner for a scan through the zxing SCAN intent (request code 19) and reads its
 * answer. The scanner itself is a camera app of the device.
 */
package jim.h.common.android.lib.zxing.integrator;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

public final class IntentIntegrator {

    public static final int REQUEST_CODE = 19;
    public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

    private IntentIntegrator() {
    }

    public static void initiateScan(Activity activity) {
        initiateScan(activity, null, null, null, null, false);
    }

    /**
     * Title, message and button text are those of a prompt to install a scanner, which this
     * integrator does not show; the prompt is shown by the scanner while it scans.
     */
    public static void initiateScan(Activity activity, String title, String message, String buttonText,
                                    String prompt, boolean useFrontLight) {
        Intent intent = new Intent(ACTION_SCAN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (prompt != null) {
            intent.putExtra("PROMPT_MESSAGE", prompt);
        }
        intent.putExtra("FLASH", useFrontLight);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // no scanner on this device
        }
    }

    /**
     * The scan's result, or null when the result is not a scan's.
     */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        if (resultCode == Activity.RESULT_OK && intent != null) {
            return new IntentResult(intent.getStringExtra("SCAN_RESULT"), intent.getStringExtra("SCAN_RESULT_FORMAT"));
        }
        return new IntentResult(null, null);
    }
}
