/*
 * Drives the requirements wizard under Robolectric and checks which of its three callbacks fire.
 * Each test sets the shadowed Bluetooth adapter and location permissions, then calls runWizard.
 * For every requirement the wizard asks the user about, answerNextRequest plays the system's part:
 * it opens the proxy activity the wizard launched, lets the test answer the activity the proxy
 * starts for a result, and hands back that result code. The callbacks only append to fields, which
 * the assertions read afterwards.
 */
package com.estimote.mustard

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import com.estimote.mustard.rx_goodness.rx_activity_result.ActivityResultProxyActivity
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.RequestPermissionActivity
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.RequirementsWizardFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class RequirementsWizardTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Built lazily with setup(), so the activity is already created, started and resumed when the
     * wizard gets it; every activity the wizard starts is read back from this host's shadow.
     */
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    private var fulfilled = false
    /**
     * Each call of the missing-requirements callback adds one list, so a single entry shows that
     * the wizard reported once, with everything still missing.
     */
    private val missing = mutableListOf<List<Requirement>>()
    private val errors = mutableListOf<Throwable>()

    @Before
    fun locationOn() {
        // Runs before every test so that location services read as on; the tests themselves vary
        // only Bluetooth and the permissions.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
    }

    /**
     * The three lambdas are the success, missing-requirements and error callbacks, in that order.
     */
    private fun runWizard() = RequirementsWizardFactory.createEstimoteRequirementsWizard()
            .fulfillRequirements(activity, { fulfilled = true }, { missing += it }, { errors += it })

    /** Runs the proxy that the wizard started, and answers the activity that it starts for a result. */
    private fun answerNextRequest(answer: (Activity, android.content.Intent) -> Int) {
        // The host's next started intent is the one the wizard launched, so building
        // ActivityResultProxyActivity from it runs the proxy as the platform would.
        val proxy = Robolectric.buildActivity(ActivityResultProxyActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val request = shadowOf(proxy).nextStartedActivityForResult
        // Hands the proxy the code that answer chose, with no data intent; the looper is idled
        // next so that callbacks posted from this result run before the caller asserts.
        shadowOf(proxy).receiveResult(request.intent, answer(proxy, request.intent), null)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun reportsBluetoothOffAndADeniedPermissionAsMissing() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        shadowOf(app).denyPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)

        runWizard()
        // Bluetooth is asked for first: the request must be the system enable action, and
        // declining it reports RESULT_CANCELED.
        answerNextRequest { _, request ->
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.action)
            Activity.RESULT_CANCELED
        }
        // The permission goes through RequestPermissionActivity, which shows a dialog first; the
        // platform is asked for the permission only after the positive button is clicked and the
        // looper has run.
        answerNextRequest { _, request ->
            val permissionActivity = Robolectric.buildActivity(RequestPermissionActivity::class.java, request).setup().get()
            (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Only the coarse permission is requested, although both location permissions were
            // denied.
            assertEquals(ACCESS_COARSE_LOCATION, shadowOf(permissionActivity).lastRequestedPermission.requestedPermissions.single())
            // Denying it must finish the activity, and whatever result code the activity leaves on
            // its shadow is passed back to the proxy.
            permissionActivity.onRequestPermissionsResult(RequestPermissionActivity.REQUEST_CODE,
                    arrayOf(ACCESS_COARSE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
            assertTrue(permissionActivity.isFinishing)
            shadowOf(permissionActivity).resultCode
        }

        assertFalse(fulfilled)
        // Both answers were negative, so both requirements arrive together in one report,
        // Bluetooth first, and neither counts as an error.
        assertEquals(listOf(listOf(Requirement.BLUETOOTH_DISABLED, Requirement.LOCATION_PERMISSION_NOT_GRANTED)), missing)
        assertTrue(errors.isEmpty())
    }

    @Test
    fun callsItsSuccessActionWhenAllRequirementsAreMet() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION)

        // With Bluetooth on, location on and the coarse permission held, the wizard calls the
        // success callback without starting any activity, so no request needs answering.
        runWizard()

        assertTrue(fulfilled)
        assertTrue(missing.isEmpty() && errors.isEmpty())
    }

    @Test
    fun aGrantedPermissionRequestCountsAsFulfilled() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app).denyPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)

        runWizard()
        // Bluetooth is already on, so the first request is the permission one, and granting it is
        // enough for the success callback.
        answerNextRequest { _, request ->
            val permissionActivity = Robolectric.buildActivity(RequestPermissionActivity::class.java, request).setup().get()
            (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            permissionActivity.onRequestPermissionsResult(RequestPermissionActivity.REQUEST_CODE,
                    arrayOf(ACCESS_COARSE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
            shadowOf(permissionActivity).resultCode
        }

        assertTrue(fulfilled)
    }
}
