/*
 * Shows a screen of credit rows for outside libraries and artwork, where each row opens a fixed
 * web address in whatever app handles ACTION_VIEW. The click handlers are attached in
 * onActivityCreated, after onCreateView has supplied the view that getView() returns. Most
 * handlers delegate to openUrl; one builds the same view Intent inline. Nothing on this screen is
 * stored or read back, so there is no value-refresh step.
 */
package dorrarix.hdwidgets.fragments.preferences;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import dorrarix.hdwidgets.fragments.CoreFragment;
import dorrarix.hdwidgets.fragments.FragmentType;
import dorrarix.hdwidgets.lib.R;

import java.util.ArrayList;
import java.util.List;

public class ThirdPartyResourcesPrefs extends CoreFragment
{
	protected String mVersion;

	public ThirdPartyResourcesPrefs()
	{
		mType = FragmentType.CHILD;

	}

	//--------------
	// methods
	//--------------
	@Override
	public List<String> getParentFragments()
	{
		List<String> list = new ArrayList<String>();
		// The single parent is AboutLegalPrefs, referenced by its simple class name.
		list.add(AboutLegalPrefs.class.getSimpleName());
		return list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_prefs_third_party_resources, container, false);
		return v;
	}

	@Override
	public void setActionBar()
	{
		super.setActionBar();
		setTitle(getString(R.string.third_party_resources));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// There is no updateValues call here, because the screen holds only links and no stored
		// settings.
		initSettings();
	}

	protected void initSettings()
	{
		((LinearLayout) getView().findViewById(R.id.swipeViewPref)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openUrl("http://swipeview-author.example");
			}
		});

		((LinearLayout) getView().findViewById(R.id.fluffyLocPref)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openUrl("http://littlefluffytoys.mobi");
			}
		});

		((LinearLayout) getView().findViewById(R.id.snakeYamlPref)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openUrl("http://snakeyaml.org");
			}
		});

		((LinearLayout) getView().findViewById(R.id.icondockPref)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openUrl("http://accuweather.com");
			}
		});

		((LinearLayout) getView().findViewById(R.id.climaconsPref)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openUrl("http://icon-author.example/climacons/");
			}
		});

		((LinearLayout) getView().findViewById(R.id.bischoffPref)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openUrl("https://www.behance.net/gallery/8290555/Weather-Icon-Font");
			}
		});

		((LinearLayout) getView().findViewById(R.id.volleyPref)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Performs the same steps as openUrl, written out in place.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://android.googlesource.com/platform/frameworks/volley/"));
				startActivity(i);
			}
		});
	}

	protected void openUrl(String url)
	{
		// When no installed app can handle the parsed Uri, startActivity throws
		// ActivityNotFoundException back to the click handler that called this.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
}
