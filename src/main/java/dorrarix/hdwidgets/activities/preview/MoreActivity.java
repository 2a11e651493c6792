/*
 * Shows one widget's title and lets the user delete that widget. The widget is loaded from the
 * "appWidgetId" intent extra. The title is built from the grid size and theme tag, or from a
 * lockscreen label, plus the style title. Deletion only runs after a yes/no dialog. On "yes" the
 * widget is deleted, the updater service is cleaned up, and the activity finishes.
 */
package dorrarix.hdwidgets.activities.preview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.services.WidgetUpdaterService;
import dorrarix.hdwidgets.util.WidgetUtil;

import com.actionbarsherlock.app.SherlockActivity;

public class MoreActivity extends SherlockActivity {

	/**
	 * Loaded once in onCreate; the delete button's listener reads this field when it is clicked.
	 */
	protected WidgetModel widgetModel;

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		this.setContentView(R.layout.activity_more);
		
		Intent intent = getIntent();
		// A missing "appWidgetId" key, or missing extras, reads as 0.
		int appWidgetId = intent.getIntExtra("appWidgetId", 0); 
		widgetModel = ThemesManager.getWidgetModel(this, appWidgetId);
		
		String title;
		// A grid width of 0 takes the lockscreen label instead of a size, e.g. width 4 and height
		// 2 give "4x2 <theme tag>: ".
		if ( widgetModel.getGridWidth() == 0 ) {
			title = getResources().getString(R.string.switch_preset_phone_lockscreen)+ ": ";
		}
		else {
			title = widgetModel.getGridWidth() + "x" + widgetModel.getGridHeight() + " " + widgetModel.getStyle().getThemeTag(this) + ": ";
		}
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText( title + widgetModel.getStyle().getTitle() );
		
		Button deleteBtn = (Button) findViewById(R.id.deleteWidgetBtn);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
				openDeleteWidgetDialog(widgetModel);	
			}
		});	
	}

	@SuppressLint("NewApi")
	protected void openDeleteWidgetDialog(final WidgetModel widgetModel) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.delete_widget_dialog_title);
		alert.setMessage(R.string.delete_widget_dialog_message);

		// Only "yes" deletes: the widget is removed, the updater service is cleaned up with the
		// application context, then finish() closes this screen.
		alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				WidgetUtil.deleteWidget(getApplicationContext(), widgetModel);
				WidgetUpdaterService.cleanup(getApplicationContext());
				finish();
			}
		});

		// "No" does nothing beyond the dialog's own dismissal.
		alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
	
		alert.show();
	}
}
