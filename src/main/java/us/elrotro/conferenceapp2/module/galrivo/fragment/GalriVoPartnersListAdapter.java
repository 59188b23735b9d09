package us.elrotro.conferenceapp2.module.galrivo.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meetingapplication.play.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import us.elrotro.conferenceapp2.module.partners.PartnerModel;

/**
 * Partner list used to pick a location; rows show logo, name and description, and a tap reports
 * the partner to the listener.
 */
public class GalriVoPartnersListAdapter extends RecyclerView.Adapter {

    private Context context;

    private LayoutInflater layoutInflater;

    private List<PartnerModel> partnerModels;

    private OnGalriVoPartnerListItemClickListener onGalriVoPartnerListItemClickListener;

    public GalriVoPartnersListAdapter(Context context, List<PartnerModel> partnerModels, OnGalriVoPartnerListItemClickListener onGalriVoPartnerListItemClickListener) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.partnerModels = partnerModels;
        this.onGalriVoPartnerListItemClickListener = onGalriVoPartnerListItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = layoutInflater.inflate(R.layout.view_galrivo_partner_list_item, parent, false);

        return new PartnerItemViewHolder(view, onGalriVoPartnerListItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        PartnerItemViewHolder partnerItemViewHolder = (PartnerItemViewHolder)holder;

        PartnerModel currentModel = partnerModels.get(position);

        // With no logo URL any pending load is cancelled and the image cleared, so a recycled
        // holder does not keep the previous row's image.
        if (currentModel.getLogoThumbUrl() != null && !currentModel.getLogoThumbUrl().isEmpty()) {
            Picasso.with(context)
                    .load(currentModel.getLogoThumbUrl())
                    .into(partnerItemViewHolder.image);
        } else {
            Picasso.with(context).cancelRequest(partnerItemViewHolder.image);
            partnerItemViewHolder.image.setImageDrawable(null);
        }

        partnerItemViewHolder.name.setText(currentModel.getName());

        // This list shows the description, while the filter in GalriVoPartnersListFragment
        // matches on name and subname.
        partnerItemViewHolder.place.setText(currentModel.getDescription());

    }

    @Override
    public int getItemCount() {
        return partnerModels.size();
    }


    public void update(List<PartnerModel> partnerModels) {
        // Keeps the list by reference, so the caller's list becomes the adapter's data.
        this.partnerModels = partnerModels;
        notifyDataSetChanged();
    }

    public interface OnGalriVoPartnerListItemClickListener {

        void onGalriVoPartnerListItemClick(PartnerModel partnerModel);

    }

    class PartnerItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView image;

        private TextView name;

        private TextView place;

        private OnGalriVoPartnerListItemClickListener onGalriVoPartnerListItemClickListener;

        public PartnerItemViewHolder(View itemView, OnGalriVoPartnerListItemClickListener onGalriVoPartnerListItemClickListener) {

            super(itemView);

            this.onGalriVoPartnerListItemClickListener = onGalriVoPartnerListItemClickListener;

            itemView.setOnClickListener(this);

            image = (ImageView)itemView.findViewById(R.id.view_indoor_way_partner_logo);
            name = (TextView)itemView.findViewById(R.id.view_indoor_way_partner_name);
            place = (TextView)itemView.findViewById(R.id.view_indoor_way_partner_place);

        }

        @Override
        public void onClick(View view) {

            // Read at click time from the current list; while a filter change is still pending
            // layout the position is unknown and the click is ignored.
            int position = getAdapterPosition();

            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            onGalriVoPartnerListItemClickListener.onGalriVoPartnerListItemClick(partnerModels.get(position));

            // Runs after the listener, which in GalriVoPartnersListFragment pops the fragment,
            // so the rebind may hit an adapter that is no longer shown.
            notifyDataSetChanged();
        }
    }

}
