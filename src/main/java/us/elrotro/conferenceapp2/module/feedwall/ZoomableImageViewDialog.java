/*
 * Shows a drawable in a zoomable PhotoView inside a dialog with no title bar and a transparent
 * window background. A tap on the surrounding container dismisses it. The two constructors only
 * differ in taking an Activity or a general Context.
 */
package us.elrotro.conferenceapp2.module.feedwall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.github.chrisbanes.photoview.PhotoView;
import com.meetingapplication.play.R;

public class ZoomableImageViewDialog extends Dialog implements View.OnClickListener {

    /**
     * The drawable is stored as given and displayed when the dialog is created.
     */
    Drawable imageRes;

    /**
     * Activity constructor
     *
     * @param a
     */
    public ZoomableImageViewDialog(Activity a, Drawable imageRes) {
        super(a);
        this.imageRes = imageRes;
    }

    /**
     * Context constructor
     *
     * @param a
     */
    public ZoomableImageViewDialog(Context a, Drawable imageRes) {
        super(a);
        this.imageRes = imageRes;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The content view comes after the title feature request, because window features must be
        // requested before content is set.
        setContentView(R.layout.zoomable_iamgeview_full_screen_dialog);
        // A transparent background leaves only the layout's own container and image visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        //Init zoomable image view
        PhotoView imgView = (PhotoView) findViewById(R.id.image_view);

        //Image to our image view
        imgView.setImageDrawable(imageRes);
        // A tap around the image closes the dialog.
        findViewById(R.id.image_container).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the container is registered, but the id check keeps other views from closing the
        // dialog.
        if (v.getId() == R.id.image_container) {
            ZoomableImageViewDialog.this.dismiss();
        }
    }

}
