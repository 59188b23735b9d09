/*
 * Builds a vertical, horizontally centred column of partner logo rows from a list of PartnerModel,
 * using one of three grid styles picked by the level given at construction. Each constructor
 * stores its arguments and then calls prepareView, which dispatches to the builder for one, two or
 * three logos per row; any other level leaves the view empty. Level 1 and level 3 slots load logos
 * through Universal Image Loader and level 2 slots through Picasso, and a placeholder drawable is
 * shown when no image arrives. A slot is clickable when isPartnerDetailsEnable accepts its
 * partner, and a click runs showPartnerDetails, which opens PartnerDetailsFragment for that
 * partner.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meetingapplication.play.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.partners.PartnerDetailsFragment;
import us.elrotro.conferenceapp2.module.partners.PartnerModel;

/**
 * All rows are built once, inside the constructor; nothing in this class rebuilds or clears them
 * if the list or level should change later, so a new instance is needed for new data.
 */
public class CustomPartnersView extends LinearLayout {

    /**
     * Every constructor overwrites this with its argument, without copying, so the builders index
     * straight into the caller's list.
     */
    private List<PartnerModel> partners = new ArrayList<>();
    /**
     * Used only by the level 1 and level 3 builders; level 2 loads its logos through Picasso and
     * ignores these options and the loader below.
     */
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Read once by prepareView to choose the builder: 1, 2 or 3; any other number adds no rows at
     * all.
     */
    private int level;
    private LayoutInflater inflater;
    private Context context;
    private Resources res;
    /**
     * Handed unchanged to PartnerDetailsFragment as its moduleId argument when a partner slot is
     * clicked.
     */
    private String moduleId;
    /**
     * Pixel width that explicitly sized slots divide by their column count, e.g. 1080 gives 540
     * per slot at level 2 and 360 at level 3; full rows keep the sizes from their XML layouts
     * instead.
     */
    private int displayWidth;
    /**
     * Set only by the third constructor; the other two leave it null, and
     * "exhibitors".equals(null) is false, so with those constructors level 2 never shows names or
     * subnames.
     */
    private String layoutType;

    /**
     * Assigns every field before calling prepareView, which reads all of them; calling prepareView
     * any earlier would build rows from unset fields, e.g. a null inflater or an empty partner
     * list.
     */
    public CustomPartnersView(Context context, AttributeSet attrs, int defStyle,
                              List<PartnerModel> partners,
                              int level, ImageLoader loader, DisplayImageOptions options,
                              String moduleId,
                              int displayWidth) {
        super(context, attrs, defStyle);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.partners = partners;
        this.options = options;
        this.imageLoader = loader;
        this.level = level;
        this.moduleId = moduleId;
        this.res = context.getResources();
        this.displayWidth = displayWidth;
        prepareView();
    }

    /**
     * Same as the constructor above without a default style attribute; layoutType also stays null
     * here.
     */
    public CustomPartnersView(Context context, AttributeSet attrs,
                              List<PartnerModel> partners,
                              int level, ImageLoader loader, DisplayImageOptions options,
                              String moduleId,
                              int displayWidth) {
        super(context, attrs);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.partners = partners;
        this.options = options;
        this.imageLoader = loader;
        this.level = level;
        this.moduleId = moduleId;
        this.res = context.getResources();
        this.displayWidth = displayWidth;
        prepareView();
    }

    /**
     * The only constructor that receives layoutType, which makes the level 2 builder show each
     * partner's name and subname when it equals "exhibitors".
     */
    public CustomPartnersView(Context context,
                              List<PartnerModel> partners,
                              int level, ImageLoader loader, DisplayImageOptions options,
                              String moduleId,
                              int displayWidth,
                              String layoutType) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.layoutType = layoutType;
        this.context = context;
        this.partners = partners;
        this.options = options;
        this.imageLoader = loader;
        this.level = level;
        this.moduleId = moduleId;
        this.res = context.getResources();
        this.displayWidth = displayWidth;
        prepareView();
    }

    private void prepareView() {
        // Gravity and orientation are set before any row is added, so each inflated row stacks
        // under the previous one and is centred horizontally.
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(VERTICAL);

        // No default branch: a level outside 1 to 3 returns with the view still empty, and no
        // error is raised.
        switch (level) {
            case 1:
                preparepartnersFirstLevel();
                break;
            case 2:
                preparePartnersSecondLevel();
                break;
            case 3:
                preparePartnersThirdLevel();
                break;
        }
    }

    /**
     * Adds one row per partner, in list order, from the first-level layout whose image view is
     * cast to CustomImageView. No size or background colour is set here, so both come from the
     * layout until the loader's completion callback clears the background. An empty list adds no
     * rows.
     */
    private void preparepartnersFirstLevel() {

        for (final PartnerModel partner : partners) {

            LinearLayout ll;
            // Inflated without a parent; the row is attached only by the addView call at the end
            // of this iteration.
            ll = (LinearLayout) inflater.inflate(R.layout.partners_first_level_layout, null);
            final CustomImageView sponsorImage = (CustomImageView) ll.findViewById(R.id.first_level_image);
            // Clickable only when the partner has some detail to show; otherwise clicking is
            // explicitly turned off so the slot does not react to taps.
            if (isPartnerDetailsEnable(partner)) {
                sponsorImage.setClickable(true);
                sponsorImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPartnerDetails(partner);
                    }
                });
            } else {
                sponsorImage.setClickable(false);
            }
            // Only onLoadingComplete is overridden: it clears the background and, if the returned
            // bitmap is null, swaps in the placeholder drawable. Other loading events keep
            // SimpleImageLoadingListener's empty default handling.
            imageLoader.displayImage(partner.getLogoUrl(), sponsorImage, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    sponsorImage.setBackgroundColor(Color.TRANSPARENT);
                    if (loadedImage == null) {
                        sponsorImage.setImageDrawable(context.getDrawable(R.drawable.pobieranie_sponsor));
                    }
                }
            });

            // Rows are appended in list order, so the on-screen order follows the partners list.
            addView(ll);
        }

    }

    /**
     * Lays partners out two per row. A single partner gets a lone half-width row; otherwise pairs
     * fill second-level rows and an odd leftover goes alone in a half-width row at the end.
     * Example with 5 partners: rows (0,1), (2,3), then partner 4 alone at displayWidth / 2. An
     * empty list reaches the else branch, runs the loop zero times, and adds nothing.
     */
    private void preparePartnersSecondLevel() {
        if (partners.size() == 1) {
            // With exactly one partner this is index 0.
            final PartnerModel lastPartner = partners.get(partners.size() - 1);

            LinearLayout ll;
            ll = (LinearLayout) inflater.inflate(R.layout.partners_first_level_layout, null);
            final ImageView sponsorImage = (ImageView) ll.findViewById(R.id.first_level_image);
            if (isPartnerDetailsEnable(lastPartner)) {
                sponsorImage.setClickable(true);
                sponsorImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPartnerDetails(lastPartner);
                    }
                });
            } else {
                sponsorImage.setClickable(false);
            }

            // Height comes from partners_level_two_size and width is half the display, e.g. 540
            // for a 1080 display, so the lone logo is the width of one column of a pair row.
            LinearLayout.LayoutParams params = (LayoutParams) sponsorImage.getLayoutParams();
            params.height = (int) res.getDimension(R.dimen.partners_level_two_size);
            params.width = displayWidth / 2;
            sponsorImage.setLayoutParams(params);

            // The partner's colour fills the slot until Picasso reports back; getColor must return
            // a string Color.parseColor accepts, such as "#RRGGBB", or parseColor throws
            // IllegalArgumentException and building stops.
            sponsorImage.setBackgroundColor(Color.parseColor(lastPartner.getColor()));
            // equals is called on the literal, so a null layoutType simply yields false and the
            // name views keep their layout visibility.
            if ("exhibitors".equals(layoutType)) {
                CustomTextView name = (CustomTextView) ll.findViewById(R.id.name_1);
                CustomTextView subname = (CustomTextView) ll.findViewById(R.id.subname_1);
                name.setText(lastPartner.getName());
                subname.setText(lastPartner.getSubname());
                name.setVisibility(VISIBLE);
                subname.setVisibility(VISIBLE);
            }

            // A null or empty logo URL skips Picasso entirely and clears the colour and shows the
            // placeholder immediately.
            if (lastPartner.getLogoUrl() != null && !lastPartner.getLogoUrl().isEmpty()) {
                // fit() defers the load until the image view has been measured and then resizes to
                // its bounds; centerInside keeps the whole logo visible inside those bounds.
                Picasso.with(context)
                        .load(lastPartner.getLogoUrl())
                        .fit()
                        .centerInside()
                        .into(sponsorImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                sponsorImage.setBackgroundColor(Color.TRANSPARENT);
                            }

                            @Override
                            public void onError() {
                                sponsorImage.setBackgroundColor(Color.TRANSPARENT);
                                sponsorImage.setImageDrawable(context.getDrawable(R.drawable.pobieranie_sponsor));
                            }
                        });
            } else {
                sponsorImage.setBackgroundColor(Color.TRANSPARENT);
                sponsorImage.setImageDrawable(context.getDrawable(R.drawable.pobieranie_sponsor));
            }
            addView(ll);
        } else {
            // partners.size() / 2 is integer division, so Math.floor does not change the bound: 5
            // partners give 2 full rows, index 0 and 1, and 4 partners also give 2.
            for (int index = 0; index < Math.floor(partners.size() / 2); index++) {
                ConstraintLayout ll;
                // Pair rows keep the image sizes defined in partners_second_level_layout; no
                // layout params are changed for them.
                ll = (ConstraintLayout) inflater.inflate(R.layout.partners_second_level_layout, null);
                // Visits the two partners of this row, index*2 and index*2+1; index*2 is always
                // even, so i % 2 sends the first to the left slot and the second to the right
                // slot.
                for (int i = index * 2; i < (index * 2) + 2; i++) {
                    final PartnerModel sp = partners.get(i);
                    if (i % 2 == 0) {
                        // Left slot uses the _1 image and text views of the pair layout.
                        final ImageView sponsorImage = (ImageView) ll.findViewById(R.id.second_level_image_1);
                        if (isPartnerDetailsEnable(sp)) {
                            sponsorImage.setClickable(true);
                            sponsorImage.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showPartnerDetails(sp);
                                }
                            });
                        } else {
                            sponsorImage.setClickable(false);
                        }
                        sponsorImage.setBackgroundColor(Color.parseColor(sp.getColor()));
                        if ("exhibitors".equals(layoutType)) {
                            CustomTextView name = (CustomTextView) ll.findViewById(R.id.name_1);
                            CustomTextView subname = (CustomTextView) ll.findViewById(R.id.subname_1);
                            name.setText(sp.getName());
                            subname.setText(sp.getSubname());
                            name.setVisibility(VISIBLE);
                            subname.setVisibility(VISIBLE);
                        }
                        if (sp.getLogoUrl() != null && !sp.getLogoUrl().isEmpty()) {
                            Picasso.with(context)
                                    .load(sp.getLogoUrl())
                                    .fit()
                                    .centerInside()
                                    .into(sponsorImage, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            sponsorImage.setBackgroundColor(Color.TRANSPARENT);
                                        }

                                        @Override
                                        public void onError() {
                                            sponsorImage.setBackgroundColor(Color.TRANSPARENT);
                                            sponsorImage.setImageDrawable(context.getDrawable(R.drawable.pobieranie_sponsor));
                                        }
                                    });
                        } else {
                            sponsorImage.setBackgroundColor(Color.TRANSPARENT);
                            sponsorImage.setImageDrawable(context.getDrawable(R.drawable.pobieranie_sponsor));
                        }
                    } else {
                        // Right slot mirrors the left one but uses the _2 image, name and subname
                        // views.
                        final ImageView sponsorImage = (ImageView) ll.findViewById(R.id.second_level_image_2);
                        if (isPartnerDetailsEnable(sp)) {
                            sponsorImage.setClickable(true);
                            sponsorImage.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showPartnerDetails(sp);
                                }
                            });
                        } else {
                            sponsorImage.setClickable(false);
                        }
                        sponsorImage.setBackgroundColor(Color.parseColor(sp.getColor()));
                        if ("exhibitors".equals(layoutType)) {
                            CustomTextView name = (CustomTextView) ll.findViewById(R.id.name_2);
                            CustomTextView subname = (CustomTextView) ll.findViewById(R.id.subname_2);
                            name.setText(sp.getName());
                            subname.setText(sp.getSubname());
                            name.setVisibility(VISIBLE);
                            subname.setVisibility(VISIBLE);
                        }
                        if (sp.getLogoUrl() != null && !sp.getLogoUrl().isEmpty()) {
                            Picasso.with(context)
                                    .load(sp.getLogoUrl())
                                    .fit()
                                    .centerInside()
                                    .into(sponsorImage, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            sponsorImage.setBackgroundColor(Color.TRANSPARENT);
                                        }

                                        @Override
                                        public void onError() {
                                            sponsorImage.setBackgroundColor(Color.TRANSPARENT);
                                            sponsorImage.setImageDrawable(context.getDrawable(R.drawable.pobieranie_sponsor));
                                        }
                                    });
                        } else {
                            sponsorImage.setBackgroundColor(Color.TRANSPARENT);
                            sponsorImage.setImageDrawable(context.getDrawable(R.drawable.pobieranie_sponsor));
                        }
                    }
                }
                // Each pair row is attached only after both of its slots are filled.
                addView(ll);
            }

            // Odd count above one: the last partner, which the pair loop never reached, gets its
            // own half-width row, e.g. partner 4 of 5.
            if (partners.size() % 2 == 1) {
                final PartnerModel lastPartner = partners.get(partners.size() - 1);

                LinearLayout ll;
                ll = (LinearLayout) inflater.inflate(R.layout.partners_first_level_layout, null);
                final ImageView sponsorImage = (ImageView) ll.findViewById(R.id.first_level_image);
                if (isPartnerDetailsEnable(lastPartner)) {
                    sponsorImage.setClickable(true);
                    sponsorImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPartnerDetails(lastPartner);
                        }
                    });
                } else {
                    sponsorImage.setClickable(false);
                }

                LinearLayout.LayoutParams params = (LayoutParams) sponsorImage.getLayoutParams();
                params.height = (int) res.getDimension(R.dimen.partners_level_two_size);
                params.width = displayWidth / 2;
                sponsorImage.setLayoutParams(params);

                sponsorImage.setBackgroundColor(Color.parseColor(lastPartner.getColor()));
                if ("exhibitors".equals(layoutType)) {
                    CustomTextView name = (CustomTextView) ll.findViewById(R.id.name_1);
                    CustomTextView subname = (CustomTextView) ll.findViewById(R.id.subname_1);
                    name.setText(lastPartner.getName());
                    subname.setText(lastPartner.getSubname());
                    name.setVisibility(VISIBLE);
                    subname.setVisibility(VISIBLE);
                }

                if (lastPartner.getLogoUrl() != null && !lastPartner.getLogoUrl().isEmpty()) {
                    // Unlike the other level 2 Picasso requests, this one has no fit() or
                    // centerInside(), so Picasso loads the image at its own size and the
                    // ImageView's scale type decides how it is drawn.
                    Picasso.with(context)
                            .load(lastPartner.getLogoUrl())
                            .into(sponsorImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                    sponsorImage.setBackgroundColor(Color.TRANSPARENT);
                                }

                                @Override
                                public void onError() {
                                    sponsorImage.setBackgroundColor(Color.TRANSPARENT);
                                    sponsorImage.setImageDrawable(context.getDrawable(R.drawable.pobieranie_sponsor));
                                }
                            });
                } else {
                    sponsorImage.setBackgroundColor(Color.TRANSPARENT);
                    sponsorImage.setImageDrawable(context.getDrawable(R.drawable.pobieranie_sponsor));
                }
                addView(ll);
            }

        }

    }


    /**
     * Lays partners out three per row. One partner gets a lone third-width row, two share one
     * two-slot row, and larger lists fill three-slot rows followed by a remainder row of two or
     * one. Example with 8 partners: rows (0,1,2), (3,4,5), then 6 and 7 together; with 7, partner
     * 6 alone. Names are never shown at this level, whatever layoutType is, and an empty list adds
     * nothing.
     */
    private void preparePartnersThirdLevel() {
        if (partners.size() == 1) {
            final PartnerModel lastPartner = partners.get(partners.size() - 1);

            LinearLayout ll;
            ll = (LinearLayout) inflater.inflate(R.layout.partners_first_level_layout, null);
            final ImageView sponsorImage = (ImageView) ll.findViewById(R.id.first_level_image);
            if (isPartnerDetailsEnable(lastPartner)) {
                sponsorImage.setClickable(true);
                sponsorImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPartnerDetails(lastPartner);
                    }
                });
            } else {
                sponsorImage.setClickable(false);
            }

            LinearLayout.LayoutParams params = (LayoutParams) sponsorImage.getLayoutParams();
            // Height from partners_level_tree_size and width a third of the display, e.g. 360 for
            // 1080, the same width used for leftover slots below.
            params.height = (int) res.getDimension(R.dimen.partners_level_tree_size);
            params.width = displayWidth / 3;
            sponsorImage.setLayoutParams(params);

            sponsorImage.setBackgroundColor(Color.parseColor(lastPartner.getColor()));
            // Universal Image Loader fills the slot; when it completes the colour background is
            // cleared, and a null bitmap is replaced with the placeholder drawable.
            imageLoader.displayImage(lastPartner.getLogoUrl(), sponsorImage, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    sponsorImage.setBackgroundColor(Color.TRANSPARENT);
                    if (loadedImage == null) {
                        sponsorImage.setImageDrawable(context.getDrawable(R.drawable.pobieranie_sponsor));
                    }
                }
            });
            addView(ll);
        } else if (partners.size() == 2) {
            // With exactly two partners these are index 0 and index 1.
            final PartnerModel prevPartner = partners.get(partners.size() - 2);
            final PartnerModel lastPartner = partners.get(partners.size() - 1);

            ConstraintLayout ll;
            ll = (ConstraintLayout) inflater.inflate(R.layout.partners_second_level_layout, null);

            final ImageView sponsorImage = (ImageView) ll.findViewById(R.id.second_level_image_1);
            if (isPartnerDetailsEnable(prevPartner)) {
                sponsorImage.setClickable(true);
                sponsorImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPartnerDetails(prevPartner);
                    }
                });
            } else {
                sponsorImage.setClickable(false);
            }

            // Both slots get the same explicit size, e.g. 360 wide on a 1080 display, so the
            // second slot below repeats this step for sponsorImage2.
            LinearLayout.LayoutParams params = (LayoutParams) sponsorImage.getLayoutParams();
            params.height = (int) res.getDimension(R.dimen.partners_level_tree_size);
            params.width = displayWidth / 3;
            sponsorImage.setLayoutParams(params);

            sponsorImage.setBackgroundColor(Color.parseColor(prevPartner.getColor()));
            imageLoader.displayImage(prevPartner.getLogoUrl(), sponsorImage, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    sponsorImage.setBackgroundColor(Color.TRANSPARENT);
                    if (loadedImage == null) {
                        sponsorImage.setImageDrawable(context.getDrawable(R.drawable.pobieranie_sponsor));
                    }
                }
            });

            final ImageView sponsorImage2 = (ImageView) ll.findViewById(R.id.second_level_image_2);
            if (isPartnerDetailsEnable(lastPartner)) {
                sponsorImage2.setClickable(true);
                sponsorImage2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPartnerDetails(lastPartner);
                    }
                });
            } else {
                sponsorImage2.setClickable(false);
            }

            LinearLayout.LayoutParams params2 = (LayoutParams) sponsorImage2.getLayoutParams();
            params2.height = (int) res.getDimension(R.dimen.partners_level_tree_size);
            params2.width = displayWidth / 3;
            sponsorImage2.setLayoutParams(params2);

            sponsorImage2.setBackgroundColor(Color.parseColor(lastPartner.getColor()));
            imageLoader.displayImage(lastPartner.getLogoUrl(), sponsorImage2, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    sponsorImage2.setBackgroundColor(Color.TRANSPARENT);
                    if (loadedImage == null) {
                        sponsorImage2.setImageDrawable(context.getDrawable(R.drawable.pobieranie_sponsor));
                    }
                }
            });
            // One row holds both partners; it is the only row added for this case.
            addView(ll);
        } else {
            // Integer division again: 8 partners give 2 full rows, index 0 and 1, and the
            // remainder rows below handle the 2 that are left.
            for (int index = 0; index < Math.floor(partners.size() / 3); index++) {
                LinearLayout ll;
                ll = (LinearLayout) inflater.inflate(R.layout.partners_third_level_layout, null);
                // Each row covers index*3 to index*3+2; because the start is a multiple of three,
                // i % 3 maps them to slots 1, 2 and 3 in order.
                for (int i = index * 3; i < (index * 3) + 3; i++) {
                    final PartnerModel sp = partners.get(i);
                    switch (i % 3) {
                        case 0:
                            // Full rows keep the image sizes from partners_third_level_layout;
                            // only the leftover rows below set explicit widths and heights.
                            final ImageView sponsorImage1 = (ImageView) ll.findViewById(R.id.third_level_image_1);
                            if (isPartnerDetailsEnable(sp)) {
                                sponsorImage1.setClickable(true);
                                sponsorImage1.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showPartnerDetails(sp);
                                    }
                                });
                            } else {
                                sponsorImage1.setClickable(false);
                            }
                            sponsorImage1.setBackgroundColor(Color.parseColor(sp.getColor()));
                            imageLoader.displayImage(sp.getLogoUrl(), sponsorImage1, options, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                                              Bitmap loadedImage) {
                                    sponsorImage1.setBackgroundColor(Color.TRANSPARENT);
                                    if (loadedImage == null) {
                                        sponsorImage1.setImageDrawable(context.getDrawable(R.drawable.pobieranie_sponsor));
                                    }
                                }
                            });
                            break;
                        case 1:
                            final ImageView sponsorImage2 = (ImageView) ll.findViewById(R.id.third_level_image_2);
                            if (isPartnerDetailsEnable(sp)) {
                                sponsorImage2.setClickable(true);
                                sponsorImage2.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showPartnerDetails(sp);
                                    }
                                });
                            } else {
                                sponsorImage2.setClickable(false);
                            }
                            sponsorImage2.setBackgroundColor(Color.parseColor(sp.getColor()));
                            imageLoader.displayImage(sp.getLogoUrl(), sponsorImage2, options, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                                              Bitmap loadedImage) {
                                    sponsorImage2.setBackgroundColor(Color.TRANSPARENT);
                                    if (loadedImage == null) {
                                        sponsorImage2.setImageDrawable(context.getDrawable(R.drawable.pobieranie_sponsor));
                                    }
                                }
                            });
                            break;
                        case 2:
                            final ImageView sponsorImage3 = (ImageView) ll.findViewById(R.id.third_level_image_3);
                            if (isPartnerDetailsEnable(sp)) {
                                sponsorImage3.setClickable(true);
                                sponsorImage3.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showPartnerDetails(sp);
                                    }
                                });
                            } else {
                                sponsorImage3.setClickable(false);
                            }
                            sponsorImage3.setBackgroundColor(Color.parseColor(sp.getColor()));
                            imageLoader.displayImage(sp.getLogoUrl(), sponsorImage3, options, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                                              Bitmap loadedImage) {
                                    sponsorImage3.setBackgroundColor(Color.TRANSPARENT);
                                    if (loadedImage == null) {
                                        sponsorImage3.setImageDrawable(context.getDrawable(R.drawable.pobieranie_sponsor));
                                    }
                                }
                            });
                            break;
                    }

                }
                // The three-slot row is attached once all three partners are placed.
                addView(ll);
            }

            // Two leftovers: the last two partners share a two-slot row, each sized to
            // partners_level_tree_size by a third of the display, as in the two-partner case
            // above.
            if (partners.size() % 3 == 2) {
                final PartnerModel prevPartner = partners.get(partners.size() - 2);
                final PartnerModel lastPartner = partners.get(partners.size() - 1);

                ConstraintLayout ll;
                ll = (ConstraintLayout) inflater.inflate(R.layout.partners_second_level_layout, null);

                final ImageView sponsorImage = (ImageView) ll.findViewById(R.id.second_level_image_1);
                if (isPartnerDetailsEnable(prevPartner)) {
                    sponsorImage.setClickable(true);
                    sponsorImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPartnerDetails(prevPartner);
                        }
                    });
                } else {
                    sponsorImage.setClickable(false);
                }

                LinearLayout.LayoutParams params = (LayoutParams) sponsorImage.getLayoutParams();
                params.height = (int) res.getDimension(R.dimen.partners_level_tree_size);
                params.width = displayWidth / 3;
                sponsorImage.setLayoutParams(params);

                sponsorImage.setBackgroundColor(Color.parseColor(prevPartner.getColor()));
                imageLoader.displayImage(prevPartner.getLogoUrl(), sponsorImage, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        sponsorImage.setBackgroundColor(Color.TRANSPARENT);
                        if (loadedImage == null) {
                            sponsorImage.setImageDrawable(context.getDrawable(R.drawable.pobieranie_sponsor));
                        }
                    }
                });

                final ImageView sponsorImage2 = (ImageView) ll.findViewById(R.id.second_level_image_2);
                if (isPartnerDetailsEnable(lastPartner)) {
                    sponsorImage2.setClickable(true);
                    sponsorImage2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPartnerDetails(lastPartner);
                        }
                    });
                } else {
                    sponsorImage2.setClickable(false);
                }

                LinearLayout.LayoutParams params2 = (LayoutParams) sponsorImage2.getLayoutParams();
                params2.height = (int) res.getDimension(R.dimen.partners_level_tree_size);
                params2.width = displayWidth / 3;
                sponsorImage2.setLayoutParams(params2);

                sponsorImage2.setBackgroundColor(Color.parseColor(lastPartner.getColor()));
                imageLoader.displayImage(lastPartner.getLogoUrl(), sponsorImage2, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        sponsorImage2.setBackgroundColor(Color.TRANSPARENT);
                        if (loadedImage == null) {
                            sponsorImage2.setImageDrawable(context.getDrawable(R.drawable.pobieranie_sponsor));
                        }
                    }
                });
                addView(ll);
            } else if (partners.size() % 3 == 1) {
                final PartnerModel lastPartner = partners.get(partners.size() - 1);

                LinearLayout ll;
                ll = (LinearLayout) inflater.inflate(R.layout.partners_first_level_layout, null);
                final ImageView sponsorImage = (ImageView) ll.findViewById(R.id.first_level_image);
                if (isPartnerDetailsEnable(lastPartner)) {
                    sponsorImage.setClickable(true);
                    sponsorImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPartnerDetails(lastPartner);
                        }
                    });
                } else {
                    sponsorImage.setClickable(false);
                }

                LinearLayout.LayoutParams params = (LayoutParams) sponsorImage.getLayoutParams();
                params.height = (int) res.getDimension(R.dimen.partners_level_tree_size);
                params.width = displayWidth / 3;
                sponsorImage.setLayoutParams(params);

                sponsorImage.setBackgroundColor(Color.parseColor(lastPartner.getColor()));
                imageLoader.displayImage(lastPartner.getLogoUrl(), sponsorImage, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        sponsorImage.setBackgroundColor(Color.TRANSPARENT);
                        if (loadedImage == null) {
                            sponsorImage.setImageDrawable(context.getDrawable(R.drawable.pobieranie_sponsor));
                        }
                    }
                });
                addView(ll);
            }

        }

    }

    /**
     * Logs an analytics event carrying the partner's name, then creates a PartnerDetailsFragment
     * whose arguments hold moduleId and the partner id, and has the shared fragment manager swap
     * it in with animation and add it to the back stack under PartnerDetailsFragment.TAG.
     */
    private void showPartnerDetails(PartnerModel sp) {
        AnalyticsTrackers.getInstance().logEvent("Partners - Partner Details - Partner", sp.getName());
        PartnerDetailsFragment fragment = new PartnerDetailsFragment();
        Bundle args = new Bundle();
        args.putString("moduleId", moduleId);
        args.putString("partner_id", sp.getId());
        fragment.setArguments(args);
        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, PartnerDetailsFragment.TAG, PartnerDetailsFragment.TAG);
    }

    /**
     * Returns false only when description, website, email, phone and the Facebook, Google Plus,
     * LinkedIn and Twitter URLs all equal the empty string; any one non-empty field makes the slot
     * clickable. The && chain stops at the first non-empty field, and every getter it reaches must
     * return non-null, since equals is called on its result.
     */
    private boolean isPartnerDetailsEnable(PartnerModel model) {
        return !(model.getDescription().equals("")
                && model.getWebsite().equals("")
                && model.getEmail().equals("")
                && model.getPhone().equals("")
                && model.getFacebookUrl().equals("")
                && model.getGooglePlusUrl().equals("")
                && model.getLinkedinUrl().equals("")
                && model.getTwitterUrl().equals(""));
    }


}
