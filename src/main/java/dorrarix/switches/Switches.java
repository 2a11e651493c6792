/*
 * Binds a list of SwitchModel objects to numbered slot views (switch1 to switch8) inside one
 * layout. Each slot shows an icon, a background and a title that follow the model's state, and
 * toggles the model when clicked. The constructor draws every slot once. Once registerReceivers
 * has run, each broadcast of a model's state intent redraws only the slot for that model.
 * registerReceivers and unRegisterReceiver need to be called as a pair on the same Activity.
 */
package dorrarix.switches;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dorrarix.switches.model.SwitchModel;
import dorrarix.switches.receiver.SwitchesReceivers;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.util.List;

public class Switches {

	/**
	 * The number of slots to draw. It must stay within 1 to 8, because getView resolves only those
	 * slot numbers.
	 */
	protected int mNoOfSwitches = 6;
	protected List<SwitchModel> mSwitches = null;
	protected String mTheme = "jb";
	protected View mSwitchesView;
	/**
	 * mAlphaMax and mAlphaMin are not used here; they are passed unchanged to SwitchModel.setIcon
	 * on every redraw.
	 */
	protected int mAlphaMax;
	protected int mAlphaMin;

	/**
	 * Optional extra receivers. While it is null, registering and unregistering skip it.
	 */
	protected SwitchesReceivers mReceivers;

	public Switches(final Context ctx, final View switchesView, final List<SwitchModel> switches,
			int noOfSwitches, final String theme, int alphaMax, int alphaMin) {
		mSwitchesView = switchesView;
		mSwitches = switches;
		mTheme = theme;
		mNoOfSwitches = noOfSwitches;
		mAlphaMax = alphaMax;
		mAlphaMin = alphaMin;
		// Draws every slot straight away, since a null intent takes the full-redraw path in
		// update.
		update(ctx, null);
	}

	/**
	 * Updates the switch if necessary
	 * 
	 * @param ctx
	 *            Context to use
	 * @param intent
	 *            An optional intent
	 */
	public void update(final Context ctx, final Intent intent) {
		// With no layout or no models there is nothing to draw, so the method returns without
		// changes.
		if ((mSwitchesView == null) || (mSwitches == null))
			return;
		final List<SwitchModel> switches = mSwitches;
		// Draws min(mNoOfSwitches, list size) slots. With 6 slots and 4 models, slots 1 to 4 are
		// drawn and slots 5 and 6 keep their current visibility.
		for (int i = 0; (i < mNoOfSwitches) && (i < switches.size()); i++) {
			// Slot numbers start at 1 while list indexes start at 0, so model i goes to slot i +
			// 1.
			final int switchNumber = i + 1;
			final SwitchModel switchApp = switches.get(i);
			// A missing intent or action means a full redraw: every slot in range is refreshed and
			// made visible.
			if ((intent == null) || (intent.getAction() == null)) {
				setButtonState(ctx, switchApp, getView(mSwitchesView, switchNumber), i + 1, mAlphaMax, mAlphaMin);
				getView(mSwitchesView, i + 1).setVisibility(View.VISIBLE);
			} else if (switchApp.getStateIntent().equals(intent.getAction())) {
				if (intent != null) {
					setButtonState(ctx, switchApp, getView(mSwitchesView, i + 1), i + 1, mAlphaMax, mAlphaMin);
				}
				getView(mSwitchesView, i + 1).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Update the state of a single switch
	 * 
	 * @param ctx
	 *            Context to use
	 * @param view
	 *            View containing the switch to update
	 * @param widgetNumber
	 *            Switch number to update
	 */
	protected void setButtonState(final Context ctx, final SwitchModel switchModel,
			final View view, final int widgetNumber, int alphaMax, int alphaMin) {
		L.d("Update switch state: %s", switchModel.getId());
		// The child ids are looked up by name with the slot number appended. For slot 3 that gives
		// "switch_icon3", "switch_icon_bg3" and "switchTitle3", each then searched inside that
		// slot's view.
		final int widgetID = Util.getIdResource(ctx, ctx.getPackageName(), "switch_icon" + widgetNumber);
		final int segmentID = Util.getIdResource(ctx, ctx.getPackageName(), "switch_icon_bg" + widgetNumber);
		final int switchTitleID = Util.getIdResource(ctx, ctx.getPackageName(), "switchTitle"
				+ widgetNumber);
		int activeStatus;
		// The flashlight model is asked for its state with false, and every other model with true.
		if (switchModel.getId().equals("flashlight")) {
			activeStatus = switchModel.getState(ctx, false);
		} else {
			activeStatus = switchModel.getState(ctx, true);
		}
		// The icon and the title both use the same activeStatus, so they always show one and the
		// same state.
		switchModel.setIcon(ctx, (ImageView) view.findViewById(widgetID),
				(ImageView) view.findViewById(segmentID), mTheme, activeStatus, alphaMax, alphaMin);
		switchModel.setText(ctx, (TextView) view.findViewById(switchTitleID),
				activeStatus);

		// A new listener is set on every redraw and replaces the previous one, so the click always
		// acts on the model now in that slot.
		setOnClickListener(ctx, view, switchModel);
	}

	/**
	 * Set the onClick listener for a widget
	 * 
	 * @param ctx
	 *            Context to use
	 * @param view
	 *            View for the widget
	 * @param mSwitch
	 *            Switch to toggle
	 */
	private void setOnClickListener(final Context ctx, View view, final SwitchModel mSwitch) {
		// A click only toggles the model. The slot is redrawn later, when the model's state
		// broadcast reaches mSwitchesUpdater.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSwitch.toggle(ctx);
			}

		});
	}

	/**
	 * Register the receivers
	 */
	public void registerReceivers(Activity activity) {
		L.d();
		IntentFilter intents = new IntentFilter();
		for (SwitchModel switchApp : mSwitches) {
			// Adds one action per model, so the updater hears only the state intents of switches
			// in this layout.
			intents.addAction(switchApp.getStateIntent());
		}
		activity.registerReceiver(mSwitchesUpdater, intents);
		// The extra receivers get the application context, while the updater above is registered
		// on the Activity itself.
		if (mReceivers != null)
			mReceivers.registerReceivers(activity.getApplicationContext(), mSwitches);
	}

	/**
	 * Unregister the receivers
	 */
	public void unRegisterReceiver(Activity activity) {
		// This must be the same Activity that was passed to registerReceivers, because the updater
		// was registered there.
		Util.unregisterSafe(activity, mSwitchesUpdater);
		if (mReceivers != null)
			mReceivers.unRegisterReceivers(activity);
	}

	/**
	 * BroadcastReceiver to handle an update of the switches
	 */
	protected BroadcastReceiver mSwitchesUpdater = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context ctx, final Intent intent) {
			// Passes the broadcast's intent on, so update takes the path that refreshes only the
			// matching slots.
			update(ctx, intent);
		}
	};

	/**
	 * Maps a 1-based slot number to its layout id; any number outside 1 to 8 returns null.
	 */
	private View getView(View view, int iSwitch) {
		switch (iSwitch) {
		case 1:
			return view.findViewById(R.id.switch1);
		case 2:
			return view.findViewById(R.id.switch2);
		case 3:
			return view.findViewById(R.id.switch3);
		case 4:
			return view.findViewById(R.id.switch4);
		case 5:
			return view.findViewById(R.id.switch5);
		case 6:
			return view.findViewById(R.id.switch6);
		case 7:
			return view.findViewById(R.id.switch7);
		case 8:
			return view.findViewById(R.id.switch8);
		}
		return null;
	}

}
