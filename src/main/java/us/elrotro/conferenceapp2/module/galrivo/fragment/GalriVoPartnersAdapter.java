/*
 * Binds a list of PartnerModel rows into a RecyclerView, each row showing a logo thumbnail loaded
 * by Picasso, the partner's name and its subname. onCreateViewHolder inflates one row layout and
 * gives each ExhibitorViewHolder the adapter's click listener. onBindViewHolder fills the holder
 * from the list at that position. A row click hands the partner at the holder's current adapter
 * position back to the listener. Binding, counting and clicks all read the same list field, which
 * after construction is replaced through setExhibitors, and that call also triggers a full rebind.
 */
package us.elrotro.conferenceapp2.module.galrivo.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meetingapplication.play.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.module.partners.PartnerModel;

public class GalriVoPartnersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PartnerModel> exhibitors;
    private Context context;
    private LayoutInflater layoutInflater;

    private OnExhibitorLocationClickListener onExhibitorLocationClickListener;

    public GalriVoPartnersAdapter(Context context, List<PartnerModel> exhibitors, OnExhibitorLocationClickListener onExhibitorLocationClickListener) {
        this.context = context;
        // The caller's list is used by reference here, unlike setExhibitors, which stores its own
        // copy.
        this.exhibitors = exhibitors;
        layoutInflater = LayoutInflater.from(context);
        this.onExhibitorLocationClickListener = onExhibitorLocationClickListener;
    }

    public void setExhibitors(List<PartnerModel> exhibitors) {
        this.exhibitors = new ArrayList<>(exhibitors);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = layoutInflater.inflate(R.layout.view_galrivo_partner_item, parent, false);

        ExhibitorViewHolder exhibitorViewHolder = new ExhibitorViewHolder(view, onExhibitorLocationClickListener);

        return exhibitorViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        PartnerModel exhibitor = exhibitors.get(position);

        ExhibitorViewHolder exhibitorViewHolder = (ExhibitorViewHolder) holder;

        // A null or empty URL falls to the placeholder branch; the pending Picasso load is
        // cancelled first so that a late load for the row this holder showed before cannot
        // overwrite the placeholder.
        if (exhibitor.getLogoThumbUrl() != null && !exhibitor.getLogoThumbUrl().isEmpty()) {
            Picasso.with(context)
                    .load(exhibitor.getLogoThumbUrl())
                    .into(exhibitorViewHolder.logo);
        } else {
            Picasso.with(context).cancelRequest(exhibitorViewHolder.logo);
            exhibitorViewHolder.logo.setImageDrawable(context.getResources().getDrawable(R.drawable.add_photo_placeholder));
        }

        exhibitorViewHolder.name.setText(exhibitor.getName());

        exhibitorViewHolder.place.setText(exhibitor.getSubname());

    }

    @Override
    public int getItemCount() {
        return exhibitors.size();
    }

    public interface OnExhibitorLocationClickListener {

        void onExhibitorDetailsClicked(PartnerModel partner);
    }

    class ExhibitorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private CustomTextView name;

        private CustomTextView place;

        private ImageView logo;

        private OnExhibitorLocationClickListener onExhibitorLocationClickListener;

        public ExhibitorViewHolder(View itemView, OnExhibitorLocationClickListener onExhibitorLocationClickListener) {

            super(itemView);
            itemView.setOnClickListener(this);

            this.onExhibitorLocationClickListener = onExhibitorLocationClickListener;

            // The three view ids must exist in view_galrivo_partner_item, or the lookups yield
            // null fields and binding throws.
            logo = (ImageView) itemView.findViewById(R.id.view_indoor_way_partner_logo);

            name = (CustomTextView) itemView.findViewById(R.id.view_indoor_way_partner_name);

            place = (CustomTextView) itemView.findViewById(R.id.view_indoor_way_partner_place);

        }

        @Override
        public void onClick(View v) {

            // Adapter position reflects the current list; it is unknown while a data change is
            // still pending layout, and the click is ignored then.
            int position = getAdapterPosition();

            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // Reads the adapter's current list rather than a partner captured at bind time, so
            // after setExhibitors a click maps to the new list.
            PartnerModel exhibitor = exhibitors.get(position);

            onExhibitorLocationClickListener.onExhibitorDetailsClicked(exhibitor);

        }
    }
}
