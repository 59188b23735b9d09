package us.elrotro.conferenceapp2.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities: a support FragmentActivity under the platform's action bar theme.
 */
public class BaseActivity extends FragmentActivity {
}
