/*
 * Opens for one widget, found by the app widget id in the launching intent, and shows a heading
 * built from the widget's size, theme tag and style title, along with a delete button. The button
 * opens a yes/no dialog; choosing yes deletes the widget, runs the updater service's cleanup and
 * closes the activity.
 */
package dorrarix.hdwidgets.fragments.preview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.services.WidgetUpdaterService;
import dorrarix.hdwidgets.util.WidgetUtil;

/**
 * Shows a widget's title and lets the user delete the widget
 *
 */
public class MoreActivity extends ActionBarActivity {
    
    /**
     * Loaded once in onCreate and read again by the delete button listener, so the dialog always
     * acts on the widget this screen was opened for.
     */
    protected WidgetModel mWidgetModel;
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_more);
        
        Intent intent = getIntent();
        // A missing widget id, or missing extras, reads as 0.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        mWidgetModel = ThemesManager.getWidgetModel(this, appWidgetId);
        
        String title;
        // A width of 0 gets the lockscreen label instead of dimensions; otherwise a 4 by 2 widget
        // with theme tag T gives "4x2 T: ", and the style title is appended after either prefix.
        if ( mWidgetModel.getSize().getWidth() == 0 )
            title = getResources().getString(R.string.switch_preset_phone_lockscreen) + ": ";
        else
            title = mWidgetModel.getSize().getWidth() + "x" + mWidgetModel.getSize().getHeight() + " " + mWidgetModel.getStyle().getTheme().getTag() + ": ";
        
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title + mWidgetModel.getStyle().getTitle());
        
        Button deleteBtn = (Button) findViewById(R.id.deleteWidgetBtn);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                
               openDeleteWidgetDialog(mWidgetModel);
            }
        });
    }
    
    /**
     * NewApi lint warnings are suppressed for this method. Dialog buttons dismiss the dialog on
     * their own, which is why the No handler can stay empty.
     */
    @SuppressLint("NewApi")
    protected void openDeleteWidgetDialog(final WidgetModel widgetModel) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.delete_widget_dialog_title);
        alert.setMessage(R.string.delete_widget_dialog_message);

        alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                WidgetUtil.deleteWidget(getApplicationContext(), widgetModel);
                // Cleanup runs only after the delete has been requested, and finish() then closes
                // this screen.
                WidgetUpdaterService.cleanup(getApplicationContext());
                finish();
            }
        });

        alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {}
        });

        alert.show();        
    }    
}
