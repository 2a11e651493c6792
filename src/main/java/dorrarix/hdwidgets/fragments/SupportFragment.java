/*
 * Shows a support screen with four tappable rows: feedback, FAQ, guide and beta community.
 * Feedback goes to HDWUtil.sendFeedback, and the other three open a fixed URI with an ACTION_VIEW
 * intent. onCreateView inflates the layout and init binds the row listeners. An orientation change
 * goes through populateViewForOrientation, which re-inflates into the existing root and runs init
 * again, so init must follow every inflation.
 */
package dorrarix.hdwidgets.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import dorrarix.hdwidgets.global.HDWConstants;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.util.HDWUtil;
import dorrarix.util.L;

public class SupportFragment extends CoreFragment {
    protected View mView;
    protected LinearLayout mSupport;
    protected LinearLayout mFaq;
    protected LinearLayout mGuide;
    protected LinearLayout mBeta;
    protected boolean mInitialized = false;
    /**
     * Kept from onAttach; the click handlers still use getActivity().
     */
    protected Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The options menu is invalidated before inflating, so it is rebuilt for this screen.
        getActivity().supportInvalidateOptionsMenu();
        // attachToRoot is false here because the framework adds the returned view to container
        // itself.
        mView = inflater.inflate(R.layout.fragment_support, container, false);
        init();
        return mView;
    }

    @Override
    public void setActionBar() {
        super.setActionBar();
        getCoreActivity().setTitle(R.string.support_feedback);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes the left menu whenever the configuration changes.
        getCoreActivity().closeLeftMenu();
    }

    protected void applyConfigurationChanges(boolean landscapeMode) {
        L.d("landscapeMode: %s", landscapeMode);
        // The fragment's root view is reused as the parent, so the new layout replaces the old one
        // in place.
        populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
    }

    protected void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        L.d();
        // Old children are removed first; otherwise the re-inflated layout would be appended
        // beside them.
        viewGroup.removeAllViewsInLayout();
        mView = inflater.inflate(R.layout.fragment_support, viewGroup);
        init();
    }

    protected void init() {
        // Each row id must exist in fragment_support; a missing one leaves its field null and the
        // setOnClickListener call below would throw.
        mSupport = (LinearLayout) mView.findViewById(R.id.support);
        mFaq = (LinearLayout) mView.findViewById(R.id.faq);
        mGuide = (LinearLayout) mView.findViewById(R.id.guide);
        mBeta = (LinearLayout) mView.findViewById(R.id.beta_community);

        mSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HDWUtil.sendFeedback(getActivity());
            }
        });

        mFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFaqClick();
            }
        });

        mGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGuideClick();
            }
        });

        mBeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOpenBetaCommunity();
            }
        });

    }

    protected void onFaqClick() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(HDWConstants.FAQ_URI);
        startActivity(browserIntent);
    }

    protected void onGuideClick() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(HDWConstants.GUIDE_URI);
        startActivity(browserIntent);
    }

    public void onOpenBetaCommunity() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(HDWConstants.BETA_COMMUNITY_URL);
        startActivity(browserIntent);
    }

}
