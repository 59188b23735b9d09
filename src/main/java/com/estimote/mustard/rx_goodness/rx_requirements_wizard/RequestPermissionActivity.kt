/*
 * Turns a runtime permission request into an activity result. A caller that starts it for a result
 * gets the outcome as the result code alone, because no data Intent is ever set.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat

/**
 * Explains why a permission is needed, asks Android for it, and finishes with
 * [PERMISSION_GRANTED_RESULT] when it is granted (RESULT_CANCELED otherwise).
 */
class RequestPermissionActivity : Activity() {

    companion object {
        const val REQUEST_CODE = 8134
        /**
         * Kept above RESULT_FIRST_USER, so a grant is told apart from both RESULT_OK and
         * RESULT_CANCELED.
         */
        const val PERMISSION_GRANTED_RESULT = Activity.RESULT_FIRST_USER + 1

        private const val PERMISSION = "permission"
        private const val PERMISSION_TITLE = "permissionTitle"
        private const val PERMISSION_RATIONALE = "permissionRationale"
        private const val POSITIVE_BUTTON_TEXT = "positiveButtonText"

        /**
         * All four strings go in as extras, and onCreate reads them back; any extra that was left
         * out reads back as null.
         */
        fun createIntent(context: Context, permission: String, permissionTitle: String,
                         permissionRationale: String, positiveButtonText: String) =
                Intent(context, RequestPermissionActivity::class.java)
                        .putExtra(PERMISSION, permission)
                        .putExtra(PERMISSION_TITLE, permissionTitle)
                        .putExtra(PERMISSION_RATIONALE, permissionRationale)
                        .putExtra(POSITIVE_BUTTON_TEXT, positiveButtonText)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            AlertDialog.Builder(this)
                    .setTitle(intent.getStringExtra(PERMISSION_TITLE))
                    .setMessage(intent.getStringExtra(PERMISSION_RATIONALE))
                    .setPositiveButton(intent.getStringExtra(POSITIVE_BUTTON_TEXT)) { _, _ ->
                        ActivityCompat.requestPermissions(this, arrayOf(intent.getStringExtra(PERMISSION)), REQUEST_CODE)
                    }
                    .setOnCancelListener { finishWithResult(Activity.RESULT_CANCELED) }
                    .show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An empty array counts as denied; otherwise every entry must be PERMISSION_GRANTED.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        finishWithResult(if (granted) PERMISSION_GRANTED_RESULT else Activity.RESULT_CANCELED)
    }

    /**
     * setResult must come before finish for the caller to receive the code.
     */
    private fun finishWithResult(resultCode: Int) {
        setResult(resultCode)
        finish()
    }
}
