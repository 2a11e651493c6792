/*
 * Shows a quick-tip dialog: showTip inflates the tips layout, fills its text through setTip, wires
 * the close, next and show-tips controls, then wraps the layout in an AlertDialog. The layout and
 * dialog fields are assigned inside showTip and read later by setTip and the button listeners, so
 * setTip needs showTip to have set layout first. The checkbox reads and writes the boolean
 * preference "showTipsPref", which defaults to true. getPreviewTips builds a separate fixed list
 * of tips.
 */
package dorrarix.hdwidgets.tips;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;

import java.util.Date;

public class TipManager {	
	
	public static int SHOW_TIP_INTERVAL = 60;
	
	private AlertDialog dialog;
	private View layout;
	
	public void showTip(final Context ctx, ViewGroup rootView){
		
		// A null context only logs an error; no dialog is built and both fields keep their earlier
		// values.
		if (ctx == null){
			L.e("Can't show tip, activity is null");
		}
		else{
			Date now = new Date();
			
			//TODO: insert some logic to pick the most relevant tip
			final Tip tip = getTip(ctx);

			
			LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a non-null rootView the inflated views are attached to it and inflate returns
			// rootView, so layout and the findViewById lookups below refer to that root.
			layout = inflater.inflate(R.layout.dialog_quicktips, rootView);
			
			setTip(ctx, tip);
			
			Button closeBtn = (Button)layout.findViewById(R.id.tipCloseBtn);
			closeBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();					
				}
			});
			
			Button nextBtn = (Button) layout
					.findViewById(R.id.nextTipBtn);
			nextBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Each click replaces the text inside the same dialog instead of opening
					// another one.
					Tip tip = getTip(ctx);
					setTip(ctx, tip);
					
				}
			});
			
			CheckBox cb = (CheckBox)layout.findViewById(R.id.showTipCheckBox);
			cb.setChecked(PrefsUtil.getBoolean(ctx, "showTipsPref", true));
			cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					PrefsUtil.putBoolean(ctx, "showTipsPref", isChecked);
				}
			});
			
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setView(layout);
			dialog = builder.create();
			dialog.setTitle(ctx.getString(R.string.quicktip));
			dialog.show();
		}
	}
	
	private void setTip(Context ctx, Tip tip){		
		TextView text = (TextView) layout.findViewById(R.id.tipText);
		text.setText(ctx.getString(tip.textRes));
	}
	
	private Tip getTip(Context ctx){
		return null;
	}
	
	
	/**
	 * Builds a new array of 16 tips on every call: tip15 first, then tip1 and tip0, then tip2
	 * through tip14 in order.
	 */
	public Tip[] getPreviewTips(){
		Tip[] tips = new Tip[]{
				new Tip(R.string.tip15, -1),			
				new Tip(R.string.tip1, -1),
				new Tip(R.string.tip0, -1),
				new Tip(R.string.tip2, -1),
				new Tip(R.string.tip3, -1),
				new Tip(R.string.tip4, -1),
				new Tip(R.string.tip5, -1),
				new Tip(R.string.tip6, -1),
				new Tip(R.string.tip7, -1),
				new Tip(R.string.tip8, -1),			
				new Tip(R.string.tip9, -1),
				new Tip(R.string.tip10, -1),
				new Tip(R.string.tip11, -1),
				new Tip(R.string.tip12, -1),
				new Tip(R.string.tip13, -1),
				new Tip(R.string.tip14, -1),				
		};
		return tips;
	}
}
