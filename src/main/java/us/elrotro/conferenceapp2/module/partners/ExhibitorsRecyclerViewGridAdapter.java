/*
 * Shows exhibitors as grid cells with a logo, a name and an optional subname, and hands clicked
 * exhibitors to a listener. The constructor builds one DisplayImageOptions that every bind reuses:
 * memory and disk caching, a 250 ms fade-in, RGB_565 bitmaps and a placeholder while loading.
 * onBindViewHolder colors each logo's background, loads the logo or cancels any pending load and
 * shows the placeholder, and hides the subname when it is empty. The inner view holder turns a
 * click into a position and looks the exhibitor up in the adapter's current list.
 */
package us.elrotro.conferenceapp2.module.partners;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;

/**
 * Exhibitor adapter for RecyclerView with GRID layout.
 */
public class ExhibitorsRecyclerViewGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * The constructor keeps the caller's list as given, while setExhibitors stores a copy.
   */
  private List<PartnerModel> exhibitors;
  private LayoutInflater inflater;

  private OnExhibitorClickListener onExhibitorClickListener;

  public interface OnExhibitorClickListener {
    void onExhibitorClicked(PartnerModel partner);
  }

  private ImageLoader imageLoader;
  private Context context;
  private DisplayImageOptions options;

  public ExhibitorsRecyclerViewGridAdapter(Context context, List<PartnerModel> exhibitors, ImageLoader imageLoader, OnExhibitorClickListener onExhibitorClickListener) {
    this.exhibitors = exhibitors;
    inflater = LayoutInflater.from(context);

    // The fade runs only for images fetched from the network, not from disk or memory cache, and
    // RGB_565 uses two bytes per pixel with no alpha.
    options = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .displayer(new FadeInBitmapDisplayer(250, true, false, false))
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
        .resetViewBeforeLoading(false)
        .showImageOnLoading(R.drawable.pobieranie_sponsor)
        .build();

    this.context=context;
    this.imageLoader=imageLoader;
    this.onExhibitorClickListener = onExhibitorClickListener;
  }

  /**
   * Copying means later changes to the caller's list do not reach the adapter until this is called
   * again; notifyDataSetChanged then rebinds every visible cell.
   */
  public void setExhibitors(List<PartnerModel> exhibitors){
    this.exhibitors = new ArrayList<>(exhibitors);
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView attaches item views itself.
    View v = inflater.inflate(R.layout.partners_exhibitors_item, parent, false);
    return new ExhibitorsViewHolder(v, onExhibitorClickListener);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder partnerHolder, int position) {
    // The color string goes through Color.parseColor, which accepts forms such as #RRGGBB or
    // #AARRGGBB and throws IllegalArgumentException on anything it cannot parse.
    PartnerModel exhibitor = exhibitors.get(position);
    ((ExhibitorsViewHolder) partnerHolder).logo.setBackgroundColor(Color.parseColor(exhibitor.getColor()));

    // A null and an empty URL both take the placeholder branch.
    if(exhibitor.getLogoUrl()!=null && !exhibitor.getLogoUrl().equals("")){
      imageLoader.displayImage(exhibitor.getLogoUrl(), ((ExhibitorsViewHolder)partnerHolder).logo,options,new AnimateImageDisplayListener(false));
    }
    else {
      // Holders are recycled, so a load started for the exhibitor previously bound to this cell is
      // cancelled to keep it from finishing later over the placeholder.
      imageLoader.cancelDisplayTask(((ExhibitorsViewHolder) partnerHolder).logo);
      ((ExhibitorsViewHolder) partnerHolder).logo.setImageDrawable(context.getDrawable(R.drawable.pobieranie_sponsor));
    }

    ((ExhibitorsViewHolder) partnerHolder).name.setText(exhibitor.getName());

    // The subname must be non-null here; VISIBLE is set explicitly in this branch because a
    // recycled holder may still be GONE from an earlier bind.
    if(exhibitor.getSubname().length()>0) {
      ((ExhibitorsViewHolder) partnerHolder).subname.setText(exhibitor.getSubname());
      ((ExhibitorsViewHolder) partnerHolder).subname.setVisibility(View.VISIBLE);
    }
    else {
      ((ExhibitorsViewHolder) partnerHolder).subname.setVisibility(View.GONE);
    }
  }

  @Override
  public int getItemCount() {
    return exhibitors.size();
  }

  /**
   * Non-static so that onClick can read the adapter's exhibitors field as it stands at click time.
   */
  class ExhibitorsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    private ImageView logo;
    private CustomTextView name;
    private CustomTextView subname;

    private OnExhibitorClickListener onExhibitorClickListener;

    public ExhibitorsViewHolder(View itemView, OnExhibitorClickListener onExhibitorClickListener) {
      super(itemView);
      this.onExhibitorClickListener = onExhibitorClickListener;

      itemView.setOnClickListener(this);

      logo = (ImageView) itemView.findViewById(R.id.logo);
      name = (CustomTextView) itemView.findViewById(R.id.name);
      subname = (CustomTextView) itemView.findViewById(R.id.subname);
      name.setFont(12);
      subname.setFont(1);


    }

    @Override
    public void onClick(View v) {
      // The layout position can be NO_POSITION (-1) while a layout is pending; such a click is
      // ignored.
      int itemPosition = getLayoutPosition();
      if (itemPosition == RecyclerView.NO_POSITION) {
        return;
      }
      // Because the lookup happens at click time, a list swapped in by setExhibitors is what the
      // listener receives.
      onExhibitorClickListener.onExhibitorClicked(exhibitors.get(itemPosition));
    }
  }

}
