/*
 * A scrolling side-menu view that turns its rows into click actions, lists weather locations and
 * widget themes as generated rows, and caches the fragments those rows open. initDrawerItems must
 * run once the view is inflated: it looks up the row views, attaches listeners, builds the
 * location and theme rows and registers broadcast receivers. onPause and onResume remove and
 * re-add those receivers. Clicks resolve a fragment through getFragment, which reuses instances
 * from mFragments, and show it through setFragment, which waits for the drawer to close first.
 * mSelectedUID is shared by the theme, active-widgets and location handlers so that reopening the
 * current screen is skipped.
 */
package dorrarix.hdwidgets.slidingmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import dorrarix.hdwidgets.activities.CoreActivity;
import dorrarix.hdwidgets.activities.DrawerHelper;
import dorrarix.hdwidgets.fragments.CoreFragment;
import dorrarix.hdwidgets.fragments.FragmentType;
import dorrarix.hdwidgets.fragments.LocationsFragment;
import dorrarix.hdwidgets.fragments.SupportFragment;
import dorrarix.hdwidgets.fragments.guide.UserGuideFragment;
import dorrarix.hdwidgets.fragments.preferences.MainPrefsFragment;
import dorrarix.hdwidgets.fragments.weather.WeatherFragment;
import dorrarix.hdwidgets.fragments.widget.ActiveWidgetsFragment;
import dorrarix.hdwidgets.fragments.widget.PreviewFragment;
import dorrarix.hdwidgets.fragments.widget.WidgetPacksFragment;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.managers.WidgetPackManager;
import dorrarix.hdwidgets.models.WidgetTheme;
import dorrarix.hdwidgets.util.HDWAnalyticsUtil;
import dorrarix.hdwidgets.util.WidgetUtil;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.model.Weather;
import dorrarix.weather.model.WeatherLocation;

import java.util.ArrayList;
import java.util.List;

public class LeftDrawer extends ScrollView {

    public static class WidgetSizeReference {
        public String widgetSize;
    }

    /**
     * Single WeatherFragment reused for every location click; getWeatherFragment creates it lazily
     * and clearFragments drops it.
     */
    protected WeatherFragment                mWeatherFragment;
    /**
     * Locations drawn by the last initLocations call. A row's click index is its position in this
     * list, and the location receiver hands this list to the manager to decide whether a rebuild
     * is needed.
     */
    protected List<WeatherLocation>          mLocations;

    /**
     * Most of these row views are looked up by id in initDrawerItems and are null before that
     * call, which is why setNewAddonsTag and the location receiver check for null.
     */
    protected LinearLayout                   mCommunity;
    protected LinearLayout                   mGuide;
    protected LinearLayout                   mOnlineGuide;
    protected LinearLayout                   mFeedback;
    protected LinearLayout                   mViewLocations;
    protected LinearLayout                   mViewAddLocations;
    protected LinearLayout                   mActiveWidgets;
    protected LinearLayout                   mThemesView;
    protected LinearLayout                   mSettings;
    protected LinearLayout                   mAddons;
    protected LinearLayout                   mCloudskipper;
    protected LinearLayout                   mDayframe;
    protected LinearLayout                   mDorrarixTitle;
    protected LinearLayout                   mStore;
    protected LinearLayout                   mNews;
    protected LinearLayout                   mAddOn;

    /**
     * Listens for the location-update and weather-updated actions, and rebuilds the location rows
     * only when the manager reports a change against mLocations.
     */
    protected final BroadcastReceiver        mLocationUpdateReciver        = new BroadcastReceiver() {
                                                                               @Override
                                                                               public void onReceive( Context context, Intent intent ) {
                                                                                   L.i( "Location update received..." );
                                                                                   WeatherModelManager wm = new WeatherModelManager();
                                                                                   if( wm.areLocationDifferent( mLocations ) ) {
                                                                                       L.i( "Location changed" );
                                                                                       // A broadcast can arrive before initDrawerItems has
                                                                                       // looked up the container, so the rebuild is skipped
                                                                                       // while it is null.
                                                                                       if( mViewLocations != null ) {
                                                                                           initLocations();
                                                                                       }
                                                                                   }
                                                                               }
                                                                           };

    /**
     * Rebuilds the theme rows whenever the local themes-updated broadcast arrives.
     */
    protected final BroadcastReceiver        mThemesUpdateReceiver         = new BroadcastReceiver() {
                                                                               @Override
                                                                               public void onReceive( Context context, Intent intent ) {
                                                                                   L.i( "Themes updated" );
                                                                                   initThemes();
                                                                               }
                                                                           };

    /**
     * Refreshes only the addons "new" tag, not the theme list.
     */
    protected final BroadcastReceiver        mAddonsUpdateReceiver         = new BroadcastReceiver() {
                                                                               @Override
                                                                               public void onReceive( Context context, Intent intent ) {
                                                                                   L.i( "Addons updated" );
                                                                                   setNewAddonsTag();
                                                                               }
                                                                           };

    /**
     * Cached list of our open {@link CoreFragment}'s
     *
     * @see {@link #getFragment(Class)} and {@link #getFragment(String)}
     * @see {@link #clearFragments()}
     */
    protected List<CoreFragment>             mFragments                    = new ArrayList<CoreFragment>();

    /** Stores the UID of the item that was last selected */
    protected String                         mSelectedUID                  = "dorrarix.hdwidgets/active";

    /**
     * Inflation constructor; no rows are wired until initDrawerItems is called.
     */
    public LeftDrawer( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    /**
     * Removes all three receivers so that no rows are rebuilt while the activity is paused.
     */
    public void onPause() {
        L.d();
        unregisterReceivers();
    }

    /**
     * Packs are loaded before initThemes rebuilds the theme rows, and the receivers removed in
     * onPause are registered again.
     */
    public void onResume() {
        L.d();
        WidgetPackManager.loadPacks();
        initThemes();
        registerReceivers();
    }

    protected void registerReceivers() {
        L.d();
        // Weather
        IntentFilter it = new IntentFilter();
        // The location receiver is registered globally for two actions, while the themes and
        // addons receivers below are local and take a single action each.
        it.addAction( "dorrarix.hdwidgets.ACTION_LOCATIONS_UPDATE" );
        it.addAction( "dorrarix.hdwidgets.WEATHER_UPDATED" );
        Util.registerReceiver( getCoreActivity(), mLocationUpdateReciver, it );

        // Addons
        Util.registerLocalReceiver( getCoreActivity(), mThemesUpdateReceiver, "dorrarix.hdwidgets.THEMES_UPDATED" );
        Util.registerLocalReceiver( getCoreActivity(), mAddonsUpdateReceiver, "dorrarix.hdwidgets.ADDONS_UPDATED" );
    }

    protected void unregisterReceivers() {
        L.d();
        Util.unregisterSafe( getCoreActivity(), mLocationUpdateReciver );
        Util.unregisterLocalSafe( getCoreActivity(), mThemesUpdateReceiver );
        Util.unregisterLocalSafe( getCoreActivity(), mAddonsUpdateReceiver );
    }

    /**
     * The view's context must be a CoreActivity; any other context makes this cast throw
     * ClassCastException.
     */
    public CoreActivity getCoreActivity() {
        return ( CoreActivity ) getContext();
    }

    /**
     * Called when the {@link LeftDrawer} view is inflated
     */
    public void initDrawerItems() {
        // Init views
        mThemesView = ( LinearLayout ) findViewById( R.id.themes );
        mActiveWidgets = ( LinearLayout ) findViewById( R.id.active_widgets );
        mViewLocations = ( LinearLayout ) findViewById( R.id.locations );
        mViewAddLocations = ( LinearLayout ) findViewById( R.id.add_locations );
        mSettings = ( LinearLayout ) findViewById( R.id.settings );
        mAddons = ( LinearLayout ) findViewById( R.id.addons );

        // Add-Ons
        mAddons.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Like every row handler in this method, it closes the menu, opens its target and
                // then logs the row name to analytics.
                getCoreActivity().closeLeftMenu();
                // A fresh WidgetPacksFragment is built on every click instead of being taken from
                // the mFragments cache.
                WidgetPacksFragment frag = new WidgetPacksFragment();
                setFragment( frag );
                HDWAnalyticsUtil.logLeftMenuClick( "Add More..." );
            }
        } );
        // Sets the tag once at setup; after that only the addons broadcast updates it.
        setNewAddonsTag();

        // Settings
        mSettings.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                getCoreActivity().closeLeftMenu();
                // Settings also gets a new instance on each click.
                setFragment( new MainPrefsFragment() );
                HDWAnalyticsUtil.logLeftMenuClick( "Settings" );
            }
        } );

        // Guide
        mGuide = ( LinearLayout ) findViewById( R.id.guide );
        mGuide.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                getCoreActivity().closeLeftMenu();
                // The guide goes through getFragment(Class), so repeat clicks reuse one
                // UserGuideFragment. If reflective construction fails, that call returns null and
                // the null is passed on to setFragment as is.
                CoreFragment f = getFragment( UserGuideFragment.class );
                setFragment( f );
                HDWAnalyticsUtil.logLeftMenuClick( "Getting Started" );
            }
        } );

        // Online Guide
        mOnlineGuide = ( LinearLayout ) findViewById( R.id.onlineGuide );
        mOnlineGuide.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                getCoreActivity().closeLeftMenu();
                // Online guide, community, title, news, store, Dayframe and Cloudskipper rows open
                // no fragment; each delegates to its own CoreActivity callback.
                getCoreActivity().onOnlineUserGuideClick();
                HDWAnalyticsUtil.logLeftMenuClick( "Online User Guide" );
            }
        } );

        // Feedback
        mFeedback = ( LinearLayout ) findViewById( R.id.feedback );
        mFeedback.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                getCoreActivity().closeLeftMenu();
                // Support is built fresh per click, like add-ons and settings.
                SupportFragment frag = new SupportFragment();
                setFragment( frag );
                HDWAnalyticsUtil.logLeftMenuClick( "Support / Feedback" );
            }

        } );

        // Community
        mCommunity = ( LinearLayout ) findViewById( R.id.community );
        mCommunity.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                getCoreActivity().closeLeftMenu();
                getCoreActivity().onCommunityClick();
                HDWAnalyticsUtil.logLeftMenuClick( "Community" );
            }
        } );

        // CLOUD.TV title
        mDorrarixTitle = ( LinearLayout ) findViewById( R.id.dorrarixTitle );
        mDorrarixTitle.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                getCoreActivity().closeLeftMenu();
                getCoreActivity().onDorraRixClick();
                HDWAnalyticsUtil.logLeftMenuClick( "CLOUD.TV" );
            }
        } );

        // News
        mNews = ( LinearLayout ) findViewById( R.id.news );
        mNews.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                getCoreActivity().closeLeftMenu();
                getCoreActivity().onNewAndUpdatesClick();
                HDWAnalyticsUtil.logLeftMenuClick( "News & Updates" );
            }
        } );

        // Store
        mStore = ( LinearLayout ) findViewById( R.id.store );
        mStore.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                getCoreActivity().closeLeftMenu();
                getCoreActivity().onPlayStoreClick();
                HDWAnalyticsUtil.logLeftMenuClick( "Play Store" );
            }
        } );

        // Dayframe
        mDayframe = ( LinearLayout ) findViewById( R.id.dayframe );
        mDayframe.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                getCoreActivity().closeLeftMenu();
                getCoreActivity().onDayframeClick();
                HDWAnalyticsUtil.logLeftMenuClick( "Dayframe" );
            }
        } );

        // Cloudskipper
        mCloudskipper = ( LinearLayout ) findViewById( R.id.cloudskipper );
        mCloudskipper.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                getCoreActivity().closeLeftMenu();
                getCoreActivity().onCloudskipperClick();
                HDWAnalyticsUtil.logLeftMenuClick( "Cloudskipper" );
            }
        } );

        // These must run after every findViewById above, because initLocations and initThemes use
        // mViewLocations, mViewAddLocations, mThemesView and mActiveWidgets.
        initLocations();
        initThemes();
        registerReceivers();
    }

    /**
     * Show the New tag on the addons section if there are new addons available
     *
     * @see WidgetPackManager#hasNewThemes()
     */
    protected void setNewAddonsTag() {
        // Guarded because the addons broadcast can arrive before initDrawerItems has found the
        // row, and the row's layout need not contain a newTag view.
        if( mAddons != null ) {
            ImageView iv = ( ImageView ) mAddons.findViewById( R.id.newTag );
            if( iv != null ) {
                boolean show = WidgetPackManager.hasNewThemes();
                // INVISIBLE rather than GONE keeps the tag's space, so the row layout does not
                // shift when the tag toggles.
                iv.setVisibility( show ? View.VISIBLE : View.INVISIBLE );
            }
        }
    }

    /**
     * Display and populate all of the cached locations on the left side menu. Clicking a location selects it
     * in the {@link WeatherFragment}.
     *
     * @see {@link WeatherModelManager#getAllLocationsWithDefault()}
     */
    public void initLocations() {
        // Old rows are removed first so that a rebuild triggered by a broadcast does not append
        // duplicates.
        mViewLocations.removeAllViews();
        WeatherModelManager manager = new WeatherModelManager();
        // Stored so the location receiver can compare against it later and row indexes match list
        // positions.
        mLocations = manager.getAllLocationsWithDefault();
        for( int i = 0; i < mLocations.size(); i++ ) {
            final WeatherLocation location = mLocations.get( i );
            LinearLayout item = ( LinearLayout ) getCoreActivity().getLayoutInflater().inflate( R.layout.fragment_side_menu_item, null );
            ImageView icon = ( ImageView ) item.findViewById( R.id.icon );
            // The first entry gets the current-location icon and all later ones the plain icon, so
            // the order returned by getAllLocationsWithDefault decides which location is marked.
            if( i == 0 ) {
                icon.setImageResource( R.drawable.ic_sidemenu_current_location );
            } else {
                icon.setImageResource( R.drawable.ic_sidemenu_location );
            }

            TextView text = ( TextView ) item.findViewById( R.id.text );
            Weather w = manager.getCurrentWeather( location );
            // The cached weather's city name is preferred. When there is no weather yet, or it has
            // no city, the location's own name is shown. Example: a location with no fetched
            // weather shows location.name.
            if( w != null && w.city != null ) {
                text.setText( w.city );
            } else {
                text.setText( location.name );
            }

            // The loop position is copied into a final local so the listener keeps the index this
            // row had when the list was built.
            final int index = i;
            item.setOnClickListener( new OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // The selected UID is cleared so that a following click on any theme or on
                    // Active Widgets is not skipped as "already selected".
                    mSelectedUID = "";
                    mWeatherFragment = getWeatherFragment( location );
                    // If the weather fragment is hidden or not attached, the index is set and the
                    // fragment is shown through setFragment. If it is already on screen, only the
                    // selection changes and the menu is closed, since no fragment switch is
                    // needed.
                    if( mWeatherFragment.isHidden() || !mWeatherFragment.isAdded() ) {
                        mWeatherFragment.setSelectedItem( index, false );
                        setFragment( mWeatherFragment );
                    } else {
                        mWeatherFragment.setSelectedItem( index, true );
                        getCoreActivity().closeLeftMenu();
                    }
                    HDWAnalyticsUtil.logLeftMenuClick( "location" );
                }
            } );
            mViewLocations.addView( item );
        }
        // The add-locations row does not close the menu itself; setFragment closes it when the
        // drawer is open.
        mViewAddLocations.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                LocationsFragment frag = new LocationsFragment();
                setFragment( frag );
            }
        } );
    }

    /**
     * @return A new WeatherFragment for the location, or the cached instance with the location selected
     */
    public WeatherFragment getWeatherFragment( WeatherLocation location ) {
        // The first call constructs the fragment for the given location. Later calls select the
        // location on the same instance and reset its type to PARENT. After clearFragments, the
        // next call constructs a new one.
        if( mWeatherFragment == null ) {
            mWeatherFragment = new WeatherFragment( getCoreActivity(), location );
        } else {
            mWeatherFragment.setSelectedItem( location, true );
            mWeatherFragment.setType( FragmentType.PARENT );
        }
        return mWeatherFragment;
    }

    /**
     * Inflate and populate the existing active themes into the left menu. Adds each inflated item to the
     * mThemesView layout.
     */
    protected void initThemes() {
        L.d();
        // The themes list is read before the null check, so the theme lookup runs even when the
        // container has not been looked up yet.
        List<WidgetTheme> themes = ThemesManager.getThemesSorted();
        if( mThemesView != null ) {
            mThemesView.removeAllViews();
        }
        // Each rebuild resets the activity title to the active-widgets string.
        getCoreActivity().setTitle( R.string.active_widgets );
        for( final WidgetTheme widgetTheme : themes ) {
            LinearLayout item = ( LinearLayout ) getCoreActivity().getLayoutInflater().inflate( R.layout.fragment_side_menu_item, null );
            ImageView icon = ( ImageView ) item.findViewById( R.id.icon );
            TextView text = ( TextView ) item.findViewById( R.id.text );
            text.setText( widgetTheme.getTitle() );
            L.d( "Title :%s", widgetTheme.getTitle() );
            icon.setImageURI( widgetTheme.getSideMenuIconUri() );
            item.setOnClickListener( new OnClickListener() {
                @Override
                public void onClick( View v ) {
                    getCoreActivity().closeLeftMenu();

                    // A click on the theme already selected only closes the menu. Example:
                    // clicking theme A creates and shows its PreviewFragment; clicking A again
                    // does nothing more; clicking B and then A again reuses A's cached fragment.
                    if( mSelectedUID == null || !mSelectedUID.equals( widgetTheme.getUniqueId() ) ) {
                        mSelectedUID = widgetTheme.getUniqueId();
                        setFragment( getFragment( mSelectedUID ) );
                        HDWAnalyticsUtil.logLeftMenuClick( widgetTheme.getUniqueId() );
                    }
                }
            } );
            mThemesView.addView( item );
        }

        mActiveWidgets.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                getCoreActivity().closeLeftMenu();
                // Check for active widgets, if none display user guide
                if( WidgetUtil.hasActiveWidgets( true ) ) {
                    // This uses the same skip rule with the fixed UID, which getFragment maps to
                    // ActiveWidgetsFragment. mSelectedUID starts with this value, so on a fresh
                    // drawer this click only closes the menu and logs.
                    if( mSelectedUID == null || !mSelectedUID.equals( "dorrarix.hdwidgets/active" ) ) {
                        mSelectedUID = "dorrarix.hdwidgets/active";
                        setFragment( getFragment( mSelectedUID ) );
                    }
                } else {
                    // The guide is pushed only when the activity reports none already on top, and
                    // mSelectedUID is left unchanged here.
                    if( !getCoreActivity().hasTopUserGuide() ) {
                        CoreFragment f = getFragment( UserGuideFragment.class );
                        setFragment( f );
                    }
                }
                HDWAnalyticsUtil.logLeftMenuClick( "Active Widgets" );

            }
        } );
    }

    /**
     * Lets callers record which screen is current, so the skip checks in the theme and
     * active-widgets handlers compare against it.
     */
    public void setSelectedUid( String uid ) {
        mSelectedUID = uid;
    }

    /**
     * Gets an instance of {@link PreviewFragment} for the provided themes uid, will check for an existing instance
     * before creating another with the same uid.
     *
     * @param themeUID
     * @return
     */
    public CoreFragment getFragment( String themeUID ) {
        // Looks up the cache by unique id first. On a miss it creates an ActiveWidgetsFragment for
        // the fixed active UID or a PreviewFragment for any other UID, and caches the new
        // instance.
        L.d( "themeUID: %s", themeUID );
        // The list is null after clearFragments and is recreated on the next lookup.
        if( mFragments == null ) {
            mFragments = new ArrayList<CoreFragment>();
        }

        // First find the fragment in the mFragments list
        for( CoreFragment f : mFragments ) {
            // Cached fragments whose unique id is null never match. A null themeUID finds no match
            // and then throws NullPointerException at the equals call below.
            if( f.getUniqueId() != null && f.getUniqueId().equals( themeUID ) ) {
                return f;
            }
        }

        CoreFragment cf;
        if( themeUID.equals( "dorrarix.hdwidgets/active" ) ) {
            cf = new ActiveWidgetsFragment();
        } else {
            cf = new PreviewFragment( themeUID );
        }
        mFragments.add( cf );
        return cf;
    }

    /**
     * Create and cache a new {@link CoreFragment}
     *
     * @see {@link #clearFragments()} This method will search the list of cached fragments {@link #mFragments},
     *      to see if an instance of the provided fragment exists already, and use that cached instance if one can be
     *      found. If an instance is not found, it will create a new instance and return that.
     * @param c
     *            The {@link Class} of the fragment you wish to create
     * @return An instance of {@link CoreFragment}
     */
    public CoreFragment getFragment( Class<?> c ) {
        if( mFragments == null ) {
            mFragments = new ArrayList<CoreFragment>();
        }

        // First find the fragment in the mFragments list
        for( CoreFragment f : mFragments ) {
            // The match is on the exact class name, so an instance of a subclass of c is not
            // reused for c.
            if( f.getClass().getName().equals( c.getName() ) ) {
                return f;
            }
        }

        try {
            // Needs a public no-argument constructor. Any failure, including a missing
            // constructor, an abstract class or a type that is not a CoreFragment, is caught and
            // logged, and the method returns null.
            CoreFragment cf = ( CoreFragment ) c.getConstructor().newInstance();
            mFragments.add( cf );
            return cf;
        } catch( Exception e ) {
            L.e();
        }
        return null;
    }

    /**
     * Sets the active fragment. If the drawer is open, this closes it and then displays the provided fragment
     * on a listener after the drawer has been closed, to ensure that it is positioned properly
     *
     * @param f
     *            Fragment to display
     */
    public void setFragment( final CoreFragment f ) {
        // When the drawer is open, the switch is deferred to a one-shot close listener. Otherwise
        // the fragment is shown immediately.
        if( getCoreActivity().getDrawerHelper().isDrawerOpen() ) {
            getCoreActivity().closeLeftMenu();
            getCoreActivity().setDrawerToggleListener( new DrawerHelper.DrawerToggleListener() {
                @Override
                public void onClosed() {
                    // The listener unregisters itself first, so later drawer closes do not show
                    // this fragment again.
                    getCoreActivity().setDrawerToggleListener( null );
                    getCoreActivity().setFragment( f );
                }
            } );
        } else {
            getCoreActivity().setFragment( f );
        }
    }

    /**
     * Clear the cache of fragments used.
     *
     * @see #onDetachedFromWindow()
     */
    public void clearFragments() {
        L.d();
        // Both caches are dropped. The next getFragment call builds a new list and new instances,
        // and the next location click creates a new WeatherFragment.
        mFragments = null;
        mWeatherFragment = null;
    }

    /**
     * Clear all of the cached fragments
     */
    @Override
    protected void onDetachedFromWindow() {
        L.d();
        // The superclass detach runs first, and then the caches are released.
        super.onDetachedFromWindow();
        clearFragments();
    }
}
