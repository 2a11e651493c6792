/*
 * Shows a title for the widget whose id comes in the "appWidgetId" extra, looking up its
 * WidgetModel through ThemesManager, and offers a delete button. Deleting asks for confirmation in
 * an AlertDialog; "yes" deletes the widget, runs WidgetUpdaterService cleanup and closes the
 * activity.
 */
package dorrarix.hdwidgets.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.managers.ThemesManager;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.services.WidgetUpdaterService;
import dorrarix.hdwidgets.util.WidgetUtil;

public class MoreDialog extends AppCompatActivity {
    protected WidgetModel mWidgetModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        Bundle b = getIntent().getExtras();
        // Bundle.getInt gives 0 when the key is absent, and that id is then passed to
        // ThemesManager.
        int appWidgetId = b.getInt("appWidgetId");

        mWidgetModel = ThemesManager.getWidgetModel(this, appWidgetId);

        String title;
        // A width of 0 marks the phone lockscreen preset, which gets its own label. Otherwise, for
        // a 4x2 widget whose theme tag is "T", the title reads "4x2 T: " followed by the style
        // title.
        if (mWidgetModel.getSize().getWidth() == 0) {
            title = getResources().getString(R.string.switch_preset_phone_lockscreen) + ": ";
        } else {
            title = mWidgetModel.getSize().getWidth() + "x" + mWidgetModel.getSize().getHeight() + " " + mWidgetModel.getStyle().getTheme().getTag() + ": ";
        }
        ((TextView) findViewById(R.id.title)).setText(title + mWidgetModel.getStyle().getTitle());

        Button deleteBtn =(Button)findViewById(R.id.deleteWidgetBtn);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeleteWidgetDialog(mWidgetModel);
            }
        });
    }

    @SuppressLint("NewApi")
    protected void openDeleteWidgetDialog(final WidgetModel widgetModel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_widget_dialog_title);
        builder.setMessage(R.string.delete_widget_dialog_message);

        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Delete the widget!
                        WidgetUtil.deleteWidget(getApplicationContext(),
                                widgetModel);
                        // Cleanup runs after the delete.
                        WidgetUpdaterService.cleanup(getApplicationContext());

                        MoreDialog.this.finish();
                    }
                });
        // "No" only closes the confirmation; the activity stays open.
        builder.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                });
        builder.show();
    }
}
