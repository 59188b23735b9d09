/*
 * Turns a finished horizontal drag on a list row into a local favourite change followed by a
 * server request. ACTION_DOWN stores where the finger went down and clears the swipe flag;
 * ACTION_UP measures the drag and calls onSwipe, which finds the row under the down point and
 * reads its event. Adding stores the favourite, schedules a reminder and slides the row; removing
 * starts the server request, then deletes the favourite and reminder and posts a
 * RemoveFromFavoritesEvent. updateFavourites records a PendingRequestModel before any network call
 * and deletes it only when the task reports true.
 */
package us.elrotro.conferenceapp2.module.events;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.meetingapplication.play.R;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Calendar;
import java.util.GregorianCalendar;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.PendingRequestModel;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.favourites.RemoveFromFavoritesEvent;
import us.elrotro.conferenceapp2.network.NetworkUtils;

/**
 * Touch listener of an event list. A horizontal swipe over an event row adds the event to the
 * favourites (to the right) or removes it (to the left), sliding the row to show or hide its star.
 * The list's click handler asks swipeDetected() so that a swipe does not also open the event.
 * Rows carry their EventModel as the tag of their content_layout view.
 */
public class EventSwipeDetector implements View.OnTouchListener {

    /**
     * The least horizontal distance, in dp, that counts as a swipe.
     */
    private static final int MIN_DISTANCE_DP = 60;

    private final ListView listView;
    private final Activity activity;
    private final Fragment fragment;

    /**
     * Coordinates of the last ACTION_DOWN relative to the view the listener is set on; onSwipe
     * hands them to listView.pointToPosition, which reads them as list coordinates, so the
     * listener has to be set on the list itself.
     */
    private float downX, downY;
    /**
     * Reset on every ACTION_DOWN and set on a qualifying ACTION_UP, so it describes the latest
     * gesture until the next touch starts.
     */
    private boolean swipeDetected = false;

    public EventSwipeDetector(ListView listView, Activity activity, Fragment fragment) {
        this.listView = listView;
        this.activity = activity;
        this.fragment = fragment;
    }

    public boolean swipeDetected() {
        return swipeDetected;
    }

    /**
     * Never consumes the touch, so the list still scrolls and clicks.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swipeDetected = false;
                break;
            case MotionEvent.ACTION_UP:
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                // Example: at density 2.0 the threshold is 60 × 2 = 120 pixels.
                float minDistance = MIN_DISTANCE_DP * v.getResources().getDisplayMetrics().density;
                // The drag must pass the threshold and also be wider than it is tall, so a mostly
                // vertical scroll is not a swipe. Example at density 2.0: deltaX 150 with deltaY
                // 40 is a swipe to the right; deltaX −150 with deltaY 200 is not.
                if (Math.abs(deltaX) > minDistance && Math.abs(deltaX) > Math.abs(deltaY)) {
                    swipeDetected = true;
                    onSwipe(deltaX > 0);
                }
                break;
        }
        return false;
    }

    private void onSwipe(boolean toRight) {
        // The row is taken at the down point, where the finger started, not where it lifted.
        int position = listView.pointToPosition((int) downX, (int) downY);
        if (position == ListView.INVALID_POSITION || !fragment.isAdded()) {
            return;
        }
        // ListView children are only the rows on screen, so the adapter position becomes a child
        // index by subtracting the first visible position: position 12 with row 10 first on screen
        // is child 2.
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        View contentView = row == null ? null : row.findViewById(R.id.content_layout);
        if (contentView == null || !(contentView.getTag() instanceof EventModel)) {
            return;
        }
        EventModel event = (EventModel) contentView.getTag();
        long nowSeconds = System.currentTimeMillis() / 1000;
        // A right swipe on a favourite, or a left swipe on a non-favourite, changes nothing apart
        // from marking the swipe.
        if (toRight && !event.isFavourite()) {
            event.addToFavourites();
            // The same reminder as a favourite added on the details screen: 15 minutes before.
            Calendar cal = GregorianCalendar.getInstance();
            // start is in Unix seconds: times 1000 gives milliseconds, minus 900000 ms, which is
            // 15 minutes. Example: start 1000 gives 1000000 − 900000 = 100000 ms.
            cal.setTimeInMillis(Long.parseLong(event.getStart()) * 1000 - 900000);
            // The event counts as not started while the current second is at most start, so a
            // reminder is requested right up to the start.
            event.addReminder(cal.getTimeInMillis(), nowSeconds <= Long.parseLong(event.getStart()), 15);
            // The shift equals the star size the adapter gives favourite rows, so a redrawn row
            // keeps the same position.
            contentView.animate().translationX(activity.getResources().getDimension(R.dimen.favourite_event_star_without_margins_size));
            Crouton.makeText(activity, R.string.events_reminder_add_event, Style.INFO).show();
            updateFavourites(event, false);
        } else if (!toRight && event.isFavourite()) {
            // The server removal reads the favourite's request id, so it starts first.
            updateFavourites(event, true);
            event.removeFromFavourites();
            event.removeReminder();
            contentView.animate().translationX(0);
            Crouton.makeText(activity, R.string.events_reminder_remove_event, Style.INFO).show();
            EventBus.getDefault().post(new RemoveFromFavoritesEvent(event.getId()));
        }
    }

    /**
     * Sends the change to the server as EventDetailsFragment does: a pending request is kept until
     * the server confirms it.
     */
    private void updateFavourites(EventModel event, boolean delete) {
        // Without a favourites module nothing is recorded or sent; the local change already made
        // in onSwipe stays.
        ModuleModel favouritesModule = ModuleModel.getByType("favorites");
        if (favouritesModule == null) {
            return;
        }
        // The pending request is saved before the network check, so an offline change stays
        // recorded, with 1 for add and 0 for delete.
        final PendingRequestModel pRequest = PendingRequestModel.create(event.getModuleId(), event.getId(), "event", delete ? 0 : 1);
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        AsyncTaskListener listener = new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object data) {
                // Only a true result clears the pending request; after false it remains.
                if ((Boolean) data) {
                    PendingRequestModel.delete(pRequest.getId());
                }
            }
        };
        if (!delete) {
            AddFavouriteAsyncTask task = new AddFavouriteAsyncTask();
            task.setComponentId(favouritesModule.getId());
            task.setObjectId(event.getId());
            task.setObjectType("event");
            task.executeTask(listener);
        } else {
            RemoveFavouriteAsyncTask task = new RemoveFavouriteAsyncTask();
            task.setComponentId(favouritesModule.getId());
            // null when no favourite row is found for the event.
            task.setId(event.getFavouriteRequestId());
            task.executeTask(listener);
        }
    }
}
