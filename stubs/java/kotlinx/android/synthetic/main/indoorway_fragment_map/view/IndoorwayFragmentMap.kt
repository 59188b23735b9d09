/*
 * Stand-in for the Kotlin Android Extensions' synthetic views of the map SDK's fragment layout
 * (galrivo_fragment_map; the plugin can't be had with this build): each property looks its view
 * up by id in the given view, as the plugin's generated code does.
 */
package kotlinx.android.synthetic.main.indoorway_fragment_map.view

import android.support.design.widget.FloatingActionButton
import android.view.View
import android.widget.ProgressBar
import com.galrivo.android.fragments.R
import com.galrivo.android.map.sdk.view.GalrivoMapView

val View.fab: FloatingActionButton
    get() = findViewById<FloatingActionButton>(R.id.fab)

val View.galrivoMapView: GalrivoMapView
    get() = findViewById<GalrivoMapView>(R.id.galrivoMapView)

val View.progressView: ProgressBar
    get() = findViewById<ProgressBar>(R.id.progressView)
