/*
 * RecyclerView adapter that shows a ranking with one row per ResponseTopList entry: place, points,
 * user name, avatar and an optional trophy image. Each row is bound from the list passed to the
 * constructor. The avatar is first set to a tinted default picture, then replaced through
 * Universal Image Loader when the user has a photo URL. Row taps go to the Callback registered
 * with setCallback.
 */
package us.elrotro.conferenceapp2.module.gamifications.gamification;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.module.gamifications.common.response.ResponseTopList;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

public class TopListAdapter extends RecyclerView.Adapter<TopListAdapter.ViewHolder> {

    /**
     * The reference is stored as given; changes to the list show only after the adapter is
     * notified.
     */
    private List<ResponseTopList> responseTopLists;
    private Context mContext;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private Callback mCallback;


    public interface Callback {
        void onItemClick(ResponseTopList responseTopList);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.user_avatar)
        CustomCircularImageView userAvatar;
        @BindView(R.id.place)
        TextView place;
        @BindView(R.id.amount_points)
        TextView amountPoints;
        @BindView(R.id.user_name)
        TextView userName;
        @BindView(R.id.gobletImageView)
        ImageView gobletImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public TopListAdapter(Context context, List<ResponseTopList> responseTopLists, ImageLoader imageLoaderUni, DisplayImageOptions options) {
        this.mContext = context;
        this.responseTopLists = responseTopLists;
        this.imageLoader = imageLoaderUni;
        this.options = options;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gamification_list_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // 15 points render as "(15 pkt)".
        holder.amountPoints.setText(String.format("(%s pkt)", String.valueOf(responseTopLists.get(position).getPoints())));

        if (responseTopLists.get(position).getCurrentUser() != null) {
            holder.userName.setText(responseTopLists.get(position).getCurrentUser().getName());
        }

        // A position of 3 renders as "#3".
        holder.place.setText("#" + String.valueOf(responseTopLists.get(position).getPosition()));

        // Reset to the default avatar tinted #119dda before any photo load, so rows without a
        // photo still show a placeholder.
        holder.userAvatar.setAccent(false);
        holder.userAvatar.setFillAccent(false);
        holder.userAvatar.setBorderColor(Color.parseColor("#119dda"));
        holder.userAvatar.setImageBitmap(GraphicsUtils.backgroundColorImage(mContext.getResources(),
                R.drawable.networking_awatar_domyslny_d, Color.parseColor("#119dda")));

        // Only a non-null, non-empty thumbnail URL starts a load; the image loader then swaps out
        // the placeholder using the given options.
        if (responseTopLists.get(position).getCurrentUser() != null &&
                responseTopLists.get(position).getCurrentUser().getPhotoThumbUrl() != null &&
                !responseTopLists.get(position).getCurrentUser().getPhotoThumbUrl().equals("")) {

            imageLoader.displayImage(responseTopLists.get(position).getCurrentUser()
                    .getPhotoThumbUrl(), holder.userAvatar, options, new AnimateImageDisplayListener(false));
        }

        // The trophy appears only when the entry carries a drawable resource and its position
        // value is below 4: a position of 3 shows it, a position of 4 does not.
        if (responseTopLists.get(position).getImage() != 0 && responseTopLists.get(position).getPosition() < 4) {
            holder.gobletImageView.setVisibility(View.VISIBLE);
            holder.gobletImageView.setImageDrawable(ContextCompat.getDrawable(mContext,
                    responseTopLists.get(position).getImage()));
        }

        // Holders are not recycled, and getItemViewType returns the position, so each row keeps
        // its own views instead of reusing another row's views.
        holder.setIsRecyclable(false);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    // Uses the position captured at bind time; with no callback set, taps do
                    // nothing.
                    mCallback.onItemClick(responseTopLists.get(position));
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Item ids equal positions, so they are unique but change if the list is reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return responseTopLists.size();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }
}
