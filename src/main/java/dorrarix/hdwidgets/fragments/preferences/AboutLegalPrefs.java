/*
 * Builds the about and legal screen, a child of the main preferences screen. onActivityCreated
 * calls initSettings and then updateValues. initSettings attaches a click handler to each row.
 * updateValues loads the app version into mVersion and shows it. Three rows open web pages through
 * an ACTION_VIEW intent. One row copies mVersion to the clipboard and shows a toast. The last row
 * replaces this screen with the third-party resources list through the hosting core activity.
 */
package dorrarix.hdwidgets.fragments.preferences;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorrarix.hdwidgets.fragments.CoreFragment;
import dorrarix.hdwidgets.fragments.FragmentType;
import dorrarix.hdwidgets.lib.R;
import dorrarix.util.Util;

import java.util.ArrayList;
import java.util.List;

public class AboutLegalPrefs extends CoreFragment {
    /**
     * Version text shown on screen and copied by the version row; it is null until updateValues
     * runs, and it holds a fallback message when the lookup returns an empty string.
     */
    protected String mVersion;

    public AboutLegalPrefs(){
        super();
        mType = FragmentType.CHILD;
    }

    @Override
    public List<String> getParentFragments() {
        List<String> parents = new ArrayList<String>();
        parents.add(MainPrefsFragment.class.getSimpleName());
        return parents;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_prefs_about_legal, container, false);
    }

    @Override
    public void setActionBar() {
        super.setActionBar();
        setTitle(getString(R.string.about_legal));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both steps call getView(), which only returns the layout once onCreateView has finished,
        // so they run here rather than in the constructor.
        initSettings();
        updateValues();
    }

    protected void initSettings() {
        //web link
        ((LinearLayout) getView().findViewById(R.id.webLinkPref)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("http://widgets.example"));
                startActivity(browserIntent);

            }
        });

        //version copy to clipboard
        ((LinearLayout) getView().findViewById(R.id.versionPref)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // copy version to clipboard
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity()
                            .getSystemService(getActivity().CLIPBOARD_SERVICE);
                    clipboard.setText(mVersion);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity()
                            .getSystemService(getActivity().CLIPBOARD_SERVICE);
                    // The label only describes the clip; the text that gets copied is mVersion.
                    ClipData clip = ClipData.newPlainText("versionPref", mVersion);
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(getActivity().getBaseContext(),
                        "Version number copied to clipboard",
                        Toast.LENGTH_LONG).show();
            }
        });

        //tos
        ((LinearLayout) getView().findViewById(R.id.tosPref)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("http://widgets.example/terms-of-service/"));
                startActivity(browserIntent);

            }
        });

        //privacy
        ((LinearLayout) getView().findViewById(R.id.privacyPref)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("http://widgets.example/privacy-policy/"));
                startActivity(browserIntent);

            }
        });
        //third party resources
        ((LinearLayout) getView().findViewById(R.id.thirdPartyResources)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Switches screens inside the hosting core activity instead of starting a new
                // activity.
                getCoreActivity().setFragment(new ThirdPartyResourcesPrefs());

            }
        });

    }

    /**
     * An empty version string is replaced by a readable message, so the row is never blank and the
     * clipboard copy always has text.
     */
    protected void updateValues() {

        //version
        mVersion = Util.getAppVersionStringLong(getActivity());
        if ("".equals(mVersion))
            mVersion = "Cannot load Version!";

        ((TextView) getView().findViewById(R.id.versionTitle)).setText(mVersion);

    }
}
