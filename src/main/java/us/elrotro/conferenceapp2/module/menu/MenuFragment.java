/*
 * Builds the side menu: a ListView backed by MenuManager's single shared adapter, topped by a
 * header that holds the conference logo and a profile row. The fragment registers with
 * MenuObserver and EventBus in onCreate and unregisters in onDestroy. Config notifications repaint
 * the colors and the profile row, and counter events go straight to the adapter. Row clicks map
 * the list position minus one, since the header is position 0, to MenuManager's rows, where a
 * selected position of -1 stands for the profile row. Colors come from the ConfigModel for this
 * app id, which is re-read into the conf field before the style helpers use it. returnToMother
 * wipes local data and push topics and opens MotherActivity.
 */
package us.elrotro.conferenceapp2.module.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.meetingapplication.play.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.customviews.CustomImageView;
import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.BaseModule;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.ModuleManager;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.inbox.InboxCounterChangeEvent;
import us.elrotro.conferenceapp2.module.inbox.InboxCounterDecrementEvent;
import us.elrotro.conferenceapp2.module.login.AuthorisationModule;
import us.elrotro.conferenceapp2.module.login.MainUserProfileFragment;
import us.elrotro.conferenceapp2.module.login.ProfileChangedEvent;
import us.elrotro.conferenceapp2.module.news.NewsCounterChangeEvent;
import us.elrotro.conferenceapp2.module.news.NewsCounterClearEvent;
import us.elrotro.conferenceapp2.mother.MotherActivity;
import us.elrotro.conferenceapp2.utils.FileUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;
import us.elrotro.conferenceapp2.utils.state_lists.PressedEffectViewStateListDrawable;
import us.elrotro.conferenceappdemo.BuildConfig;

/**
 * The fragment used to display the menu component.
 * <ul>
 * <li> It uses a {@link us.elrotro.conferenceapp2.module.menu.MenuAdapter} to match
 * {@link us.elrotro.conferenceapp2.module.menu.MenuModel} instances to rows in a List View.
 * </ul>
 * 
 */
public class MenuFragment extends BaseNormalFragment implements
		Observer {
	
	/**
	 * Fully qualified class name, also passed as both of the first two AuthorisationModule
	 * arguments when login starts from the profile row.
	 */
	public static final String TAG = MenuFragment.class.getName();

	// the list view containing current menu items
	private ListView listView;
	// the list view adapter
	public MenuAdapter adapter;
	/**
	 * Copied from MenuManager's selected row position at the end of onViewCreated, so -1 here also
	 * means the profile row was selected.
	 */
	public int lastSelectedItem = 0;

	private boolean doubleBackToExitPressedOnce = false;
    private CustomCircularImageView userPhoto;
    private TextView userName, loginInfo;
    /**
     * Shared by several methods that re-read it before use; setUserNameLabelStyle,
     * setLoginInfoLabelStyle and updateProfilViewBackground read this field directly, so they must
     * only run after a lookup that returned non-null.
     */
    private ConfigModel conf;
    private View profileView;
    private CustomImageView logoIv;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration happens here rather than in onViewCreated, so notifications can arrive
		// before the views exist; updateBackgroundColor and updateProfileRow check listView and
		// profileView for null for that reason.
		MenuObserver.getInstance().addObserver(this);
		EventBus.getDefault().register(this);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.menu_fragment_layout, container, false);
        listView = (ListView) v.findViewById(R.id.lista);
        return v;
    }

	@Override
	public void onDestroy() {
		// Mirrors the two registrations in onCreate, so neither the event bus nor the Observable
		// keeps calling a destroyed fragment.
		EventBus.getDefault().unregister(this);
		MenuObserver.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The header is inflated without a parent because ListView.addHeaderView attaches it
		// below.
		View listHeader = LayoutInflater.from(MainFragmentActivity.getActivity()).inflate(R.layout.menu_list_header, null);
		logoIv = (CustomImageView) listHeader.findViewById(R.id.layout_sidebar_logo);
        profileView = listHeader.findViewById(R.id.user_profile);
		userPhoto = (CustomCircularImageView) listHeader.findViewById(R.id.user_photo);
		userName = (TextView) listHeader.findViewById(R.id.user_name);

		loginInfo = (TextView) listHeader.findViewById(R.id.login_info);

		// disable check image
		userPhoto.setAccent(false);
		userPhoto.setFillAccent(false);

		// put logo as main view in menu
		conf = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
		if (conf != null && conf.getLogoUrl() != null) {
			Bitmap bmIcon = FileUtils.getBitmapFromFile(String.valueOf(conf.getLogoUrl().hashCode()), 1, 32);
			if (bmIcon != null) {
				logoIv.setImageBitmap(bmIcon);
			}
		}

		setUpClickableLogo();

		// This is MenuManager's own adapter instance, so the counter events below change the same
		// adapter this list displays.
		adapter = MenuManager.getInstance().getListAdapter();
		// The header is added before setAdapter and is marked non-selectable, and it takes list
		// position 0, which is why openMenuItemContent subtracts one from every clicked position.
		listView.addHeaderView(listHeader, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()  {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position,
					long id) {
				// open the clicked menu row
				openMenuItemContent(position);
			}
		});

		profileView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                showMainUserProfile();
			}
		});

        // Header content and list colors are applied only after every header view has been found
        // and assigned above.
        updateProfileRow();
        updateBackgroundColor();
        lastSelectedItem = MenuManager.getInstance().getSelectedMenuRowPosition();
	}

    /**
     * The position includes the header, so the row index is position-1: tapping the first menu row
     * gives position 1 and index 0. If the profile row was selected (-1), its highlight is cleared
     * first. Tapping the row that is already selected only closes the drawer and does not relaunch
     * the module.
     */
    private void openMenuItemContent(int position) {
        final MenuManager manager = MenuManager.getInstance();
        if (manager.getSelectedMenuRowPosition() == -1) {
            updateProfileLayoutState(false);
        }
        // don't refresh selected item
        if (manager.getSelectedMenuRowPosition() == position-1) {
            // The drawer is closed only while the fragment is attached to an activity.
            if ((MainFragmentActivity)getActivity() != null) {
                MainFragmentActivity.getDrawerLayout().closeDrawer(Gravity.START);
            }
            return;
        }

        MenuModel menuRow = manager.getMenuRows().get(position-1);
        // In mother builds, a row whose action contains "logout" asks for confirmation before
        // leaving the event. Other rows go through MenuManager.launchMenuRow, which records the
        // selection and clears the fragment stack, except for networking actions.
        if (BuildConfig.IS_MOTHER) {
            if (menuRow.getAction().contains("logout")) {
                showExitDialog();
            } else {
                manager.launchMenuRow(menuRow);
            }
        } else {
            manager.launchMenuRow(menuRow);
        }
    }

    /**
     * Yes leaves the event through returnToMother, and cancel just dismisses the dialog.
     * Builder.show builds and shows its own dialog.
     */
    private void showExitDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(getString(R.string.common_double_back_press_to_event));
        alertDialog.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                returnToMother(getActivity());
            }
        });
        alertDialog.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //nothing
            }
        });
        alertDialog.create();
        alertDialog.show();
    }

    /**
     * For a logged-in user, the profile row becomes the selection (-1), the fragment stack is
     * cleared and the profile is pushed. Otherwise the highlight is reset and AuthorisationModule
     * runs with menu parameters and position -1, and its finish callback highlights the row and
     * opens the profile. If the module is not prepared, the exception is caught and the tap does
     * nothing.
     */
    private void showMainUserProfile() {
        if (MainUserModel.getInstance().isLogged()) {
            updateProfileLayoutState(true);

            MenuManager.getInstance().setSelectedMenuRowPosition(-1);
            CustomFragmentManager.getInstance().clearStack();
            showUserProfile();
        } else {
            updateProfileLayoutState(false);

            try {
                Map<String, String> params = new HashMap<>();
                params.put("is_menu_type", "true");
                params.put("menu_row_position", "-1");
                AuthorisationModule authModule = new AuthorisationModule(TAG, TAG, params);
                authModule.prepareModule(new BaseModule.ModuleListener() {
                    @Override
                    public void onModuleActionFinished() {
                        updateProfileLayoutState(true);
                        showUserProfile();
                    }
                });
                authModule.launch();
            } catch (BaseModule.ModuleNotPreparedException e) {}
        }

    }

    /**
     * The logo is tappable only when an "abouts" module exists. For a module with id "7", the
     * params become moduleType "7" and action_id "abouts/7", which ModuleManager uses to launch it
     * and find the matching selection.
     */
    private void setUpClickableLogo() {
        final ModuleModel aboutModule = ModuleModel.getByType("abouts");
        if (aboutModule != null) {
            logoIv.setClickable(true);
            logoIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> params = new HashMap<>();
                    params.put("moduleType", aboutModule.getId());
                    params.put("action_id", aboutModule.getType() + "/" + aboutModule.getId());
                    ModuleManager.getInstance().launchExternalyModuleAndFindSelection(params);
                }
            });
        } else {
            logoIv.setClickable(false);
        }
    }

    /**
     * mModuleId comes from the base fragment. The fragment is pushed onto the back stack with its
     * TAG as both the tag and the stack entry name.
     */
    private void showUserProfile() {
        MainUserProfileFragment mainUserProfile = new MainUserProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("moduleId", mModuleId);
        bundle.putBoolean("is_from_menu", true);
        mainUserProfile.setArguments(bundle);

        CustomFragmentManager.getInstance().replaceAndAddToBackStack(mainUserProfile, MainUserProfileFragment.TAG, MainUserProfileFragment.TAG);
    }

    /**
     * Runs on creation and on every MenuObserver notification, so background, divider and logo
     * follow config changes.
     */
    private void updateBackgroundColor() {
		
		conf = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
		if (conf != null && listView != null) {
			if (conf.getMasterColor() != null && !conf.getMasterColor().equals("")) {
				listView.setBackgroundColor(Color.parseColor(conf.getMasterColor()));
			}
			if (conf.getTextColor() != null && !conf.getTextColor().equals("")) {
				// Replacing "#" with "#32" puts an alpha byte in front of the color for
				// Color.parseColor, so "#FFFFFF" becomes "#32FFFFFF", a mostly transparent white
				// divider. This relies on the configured text color having six hex digits.
				listView.setDivider(new ColorDrawable(Color.parseColor(conf.getTextColor().replace("#", "#32"))));
				listView.setDividerHeight(1);
			}
			if (conf.getLogoUrl() != null) {
				Bitmap bmIcon = FileUtils.getBitmapFromFile(String.valueOf(conf.getLogoUrl().hashCode()), 1, 32);
				if (bmIcon != null) {
					logoIv.setImageBitmap(bmIcon);
				}
			}
		}
	}

	/**
	 * Updates the news counter when a {@link us.elrotro.conferenceapp2.module.news.NewsCounterChangeEvent} is received.
	 * 
	 * @param event the event to receive data from
	 */
	public void onEvent(NewsCounterChangeEvent event) {
		// Counts are keyed by module id inside the shared adapter, which redraws the matching
		// row's badge.
		MenuManager.getInstance().getListAdapter().setCounter(event.getCounter(), event.getModuleId());
	}
	
	/**
	 * Clears the news counter when a {@link us.elrotro.conferenceapp2.module.news.NewsCounterClearEvent} is received.
	 * 
	 * @param event the event to receive data from
	 */
	public void onEvent(NewsCounterClearEvent event) {
		MenuManager.getInstance().getListAdapter().clearCounter(event.getModuleId());
	}

	/**
	 * Updates the inbox counter when a {@link us.elrotro.conferenceapp2.module.inbox.InboxCounterChangeEvent} is received.
	 *
	 * @param event the event to receive data from
	 */
	public void onEvent(InboxCounterChangeEvent event) {
		MenuManager.getInstance().getListAdapter().setInboxCounter(event.getCounter(), event.getModuleId());
	}

	/**
	 * Decrements the inbox counter when a {@link us.elrotro.conferenceapp2.module.inbox.InboxCounterDecrementEvent} is received.
	 *
	 * @param event the event to receive data from
	 */
	public void onEvent(InboxCounterDecrementEvent event) {
		MenuManager.getInstance().getListAdapter().decrementInboxCounter(event.getModuleId());
	}

	/**
	 * Forces the row visible and then re-renders it; updateProfileRow can still hide it again when
	 * the configured login type is "none".
	 */
	public void onEvent(ProfileChangedEvent e) {
        profileView.setVisibility(View.VISIBLE);
		updateProfileRow();
	}

    /**
     * True paints the profile row with the fixed select colors, so it looks like the active menu
     * entry. False restores the pressed and focused state lists and the pressed-effect background.
     * Nothing changes when conf or profileView is null.
     */
    private void updateProfileLayoutState(boolean isLogged) {
        conf = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        if (conf != null && profileView != null) {
            int bottom = profileView.getPaddingBottom();
            int top = profileView.getPaddingTop();
            int right = profileView.getPaddingRight();
            int left = profileView.getPaddingLeft();
            profileView.setPadding(left, top, right, bottom);

            if (isLogged) {
                userName.setTextColor(Color.parseColor(conf.getSelectTextColor()));
                loginInfo.setTextColor(Color.parseColor(conf.getSelectTextColor()));
                profileView.setBackgroundColor(Color.parseColor(conf.getSelectColor()));
            } else {
                setUserNameLabelStyle();
                setLoginInfoLabelStyle();
                updateProfilViewBackground();
            }
        }
    }

    /**
     * There are three outcomes. A logged-in user gets the full profile. Without a login but with a
     * login type other than "none", a sign-in prompt appears with a top margin and a gray default
     * avatar. For login type "none" the row is hidden. The login type must be non-null here.
     */
    private void updateProfileRow() {
        conf = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        if (conf != null && profileView != null) {
            profileView.setVisibility(View.VISIBLE);
            if (MainUserModel.getInstance().isLogged()) {
                updateProfile();
            } else if (conf != null && !conf.getLoginType().equals("none")){
                loginInfo.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userName.getLayoutParams();
                params.topMargin = (int) getResources().getDimension(R.dimen.main_side_margin);
                userName.setLayoutParams(params);

                userName.setText(R.string.auth_menu_profile_log_in_to_use_features_label);

                if (conf != null) {
                    setUserNameLabelStyle();
                    userPhoto.setBorderColor(Color.parseColor(conf.getTextColor()));
                    userPhoto.setSpacingWidth(0);
                    userPhoto.setImageBitmap(GraphicsUtils.backgroundColorImage(getResources(), R.drawable.networking_awatar_domyslny_d, getResources().getColor(R.color.gray_color)));
                    updateProfilViewBackground();
                }
            } else {
                profileView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This undoes the prompt layout from updateProfileRow: it shows loginInfo again and sets the
     * name's top margin back to zero. The placeholder avatar is tinted with the user's color, and
     * the thumbnail is loaded over it only when the URL is non-empty.
     */
    private void updateProfile() {
        conf = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        if (conf != null) {
            loginInfo.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userName.getLayoutParams();
            params.topMargin = 0;
            userName.setLayoutParams(params);

            userName.setText(MainUserModel.getInstance().getName());
            setUserNameLabelStyle();
            setLoginInfoLabelStyle();
            userPhoto.setBorderColor(Color.parseColor(conf.getTextColor()));
            userPhoto.setSpacingWidth(0);
            userPhoto.setImageBitmap(GraphicsUtils.backgroundColorImage(getResources(),
                    R.drawable.networking_awatar_domyslny_d,
                    Color.parseColor(MainUserModel.getInstance().getColor())));
            updateProfilViewBackground();

            if (MainUserModel.getInstance().getPhotoThumbUrl() != null && !MainUserModel.getInstance().getPhotoThumbUrl().equals("")) {
                imageLoader.displayImage(MainUserModel.getInstance().getPhotoThumbUrl(),  userPhoto, options, new AnimateImageDisplayListener(false));
            }
		}
	}

    private void setUserNameLabelStyle() {
        // ColorStateList uses the first state set that matches, so the empty set acts as the
        // default and must come last. Pressed, focused and selected use the select text color, and
        // every other state uses the plain text color.
        int[][] states = new int[][] {new int[] {android.R.attr.state_pressed}, new int[] {android.R.attr.state_focused}, new int[] {android.R.attr.state_selected}, new int[] {}};
        int[] colors = new int[] {Color.parseColor(conf.getSelectTextColor()), Color.parseColor(conf.getSelectTextColor()), Color.parseColor(conf.getSelectTextColor()), Color.parseColor(conf.getTextColor())};
        ColorStateList cl = new ColorStateList(states, colors);
        userName.setTextColor(cl);
    }

    private void setLoginInfoLabelStyle() {
        int[][] states = new int[][] {new int[] {android.R.attr.state_pressed}, new int[] {android.R.attr.state_focused}, new int[] {android.R.attr.state_selected}, new int[] {}};
        int[] colors = new int[] {Color.parseColor(conf.getSelectTextColor()), Color.parseColor(conf.getSelectTextColor()), Color.parseColor(conf.getSelectTextColor()), Color.parseColor(conf.getTextColor())};
        ColorStateList cl = new ColorStateList(states, colors);
        loginInfo.setTextColor(cl);
    }

    /**
     * setBackground exists from API 16; older devices use setBackgroundDrawable. Both get the same
     * drawable built from a transparent layer and the config's select color.
     */
    @SuppressLint("NewApi")
    private void updateProfilViewBackground() {
        if (Build.VERSION.SDK_INT >= 16)  profileView.setBackground(new PressedEffectViewStateListDrawable(new ColorDrawable(Color.TRANSPARENT),  new ColorDrawable(Color.parseColor(conf.getSelectColor()))));
        else profileView.setBackgroundDrawable(new PressedEffectViewStateListDrawable(new ColorDrawable(Color.TRANSPARENT),  new ColorDrawable(Color.parseColor(conf.getSelectColor()))));
    }

    @Override
	public void update(Observable observable, Object data) {
		// Only MenuObserver notifications are handled, and they refresh the colors, the profile
		// row and the adapter's own config in that order.
		if (observable instanceof MenuObserver) {
			updateBackgroundColor();
            updateProfileRow();
			MenuManager.getInstance().getListAdapter().refreshConfig();
		}
	}

	/**
	 * A null bitmap is ignored. Otherwise the logo is replaced and its click target is
	 * re-evaluated, in case an about module now exists.
	 */
	public void setConferenceImage(Bitmap imageBitmap) {
		if (imageBitmap != null) {
			logoIv.setImageBitmap(imageBitmap);
			setUpClickableLogo();
		}
	}

    /**
     * Static, so it can be called without a fragment instance. It empties the database, the
     * parser's item counter and the fragment stack, drops push topics and preferences, then opens
     * MotherActivity. With app id 12 and user id 5, the user topic is "/topics/user-12-5" and the
     * app topic is "/topics/app-12".
     */
    public static void returnToMother(Activity activity) {
        Database.getInstance().clearDatabase();
        JSONParser.setItemCounter(0);

        CustomFragmentManager.getInstance().clearStack();

        // The per-user topic is unsubscribed only when there is a user id, read before the
        // preferences are cleared; the app topic is always unsubscribed while Firebase is enabled.
        if(MainUserModel.getInstance().getId() != null && activity.getApplicationContext().getResources().getBoolean(R.bool.enableFirebase)) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("/topics/user-" + Constant.APP_ID + "-" + MainUserModel.getInstance().getId());
        }

        if(activity.getApplicationContext().getResources().getBoolean(R.bool.enableFirebase)) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("/topics/app-" + Constant.APP_ID);
        }
        SharedPrefManager.getInstance().clear();

        // Finishing after the start removes the event activity, so pressing back from
        // MotherActivity does not return to it.
        activity.startActivity(new Intent(activity, MotherActivity.class));
        activity.finish();
    }

}
