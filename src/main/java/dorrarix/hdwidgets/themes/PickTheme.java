/*
 * Shows the themes from ThemeManager.getThemes in a title-less list window. Tapping a row opens
 * PreviewActivity with that theme's id as the "themeId" extra, then closes this picker. The same
 * array backs both the adapter and the click listener, so a list position maps straight to a
 * theme. Each row shows only the theme title.
 */
package dorrarix.hdwidgets.themes;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.activities.preview.PreviewActivity;

public class PickTheme extends ListActivity {
    
    private ThemeListAdapter themeListAdapter;
    private WidgetTheme[] themes;
    
    @Override
	public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
       
        setVolumeControlStream(AudioManager.STREAM_MUSIC);  // volume buttons control the media stream
        
       	//-- Main layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
       	// Window features such as the no-title request above must be set before content is added,
       	// so that call has to stay ahead of this one.
       	setContentView(R.layout.themes_list);
       	// Runs after setContentView so the window spans the full width but is only as tall as the
       	// list needs.
       	getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
       		       	
        //-- Themes.
        themes = ThemeManager.getThemes(getApplicationContext());
        
        //-- List.
        themeListAdapter = new ThemeListAdapter(this, R.layout.theme_list_item, themes);

        //--  Show theme list
    	getListView().setAdapter(themeListAdapter);

        // Captured because inside the anonymous listener `this` refers to the listener, not to the
        // activity needed as the Intent context.
        final Activity activity = this;
        
        //-- User selection.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(activity, PreviewActivity.class);
                // position indexes the same themes array the adapter displays, so the id sent
                // belongs to the tapped row.
                intent.putExtra("themeId", themes[position].id);
                startActivity(intent);
                // Closing the picker means that backing out of the preview does not return to this
                // list.
                finish();
            }
        });
	}


    private class ThemeListAdapter extends ArrayAdapter<WidgetTheme> {
    
        private WidgetTheme[] items;
        private Context ctx;

        public ThemeListAdapter(Context ctx, int textView, WidgetTheme[] items) {
        	
            super(ctx, textView, items);
            this.items = items;
            this.ctx = ctx;
            
        }
        
        /**
         * Reuses convertView when one is given and inflates a new row only when it is null. The
         * second text line is hidden, so each row shows just the title. A null theme leaves the
         * view as it came, so a recycled row would keep its previous title.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.theme_list_item, null);
            }
            
            WidgetTheme theme = items[position];
            
            if (theme != null) {

            	TextView line1 = (TextView)v.findViewById(R.id.line1);
            	if (line1 != null) {
            		line1.setText(theme.title);
            	}
            	
            	TextView line2 = (TextView)v.findViewById(R.id.line2);
            	if (line2 != null) {
            		line2.setVisibility(View.GONE);
            	}
            }
            
            return v;
            
        }
        
    }

    
}
