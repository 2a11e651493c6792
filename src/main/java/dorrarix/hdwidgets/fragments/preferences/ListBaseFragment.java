/*
 * Base child fragment for preference screens that show a list of titled checkbox rows, inflated
 * from the list layout. ListBaseAdapter builds one row per WrapperContent and writes every toggle
 * both into the item and into the shared mChecked array at the row's position, so subclasses can
 * read the choices by index.
 */
package dorrarix.hdwidgets.fragments.preferences;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import dorrarix.hdwidgets.fragments.CoreFragment;
import dorrarix.hdwidgets.fragments.FragmentType;
import dorrarix.hdwidgets.lib.R;

import java.util.ArrayList;
import java.util.List;

public class ListBaseFragment extends CoreFragment {

	/**
	 * Holds one flag per list position, written by row clicks. It must be allocated with at least
	 * as many entries as the adapter has items before any row is tapped.
	 */
	protected boolean[] mChecked;
	
	protected class ListBaseAdapter extends ArrayAdapter<WrapperContent> {
		protected int mLayoutId;

		public ListBaseAdapter(Context context, int textViewResourceId, List<WrapperContent> objects) {
			super(context, textViewResourceId, objects);
			mLayoutId = textViewResourceId;
		}

		/**
		 * Inflates a new row on every call and fills its holder from the item.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final WrapperContent item = getItem(position);
			View v = LayoutInflater.from(getContext()).inflate(mLayoutId, null);
			final ViewHolder viewHolder = new ViewHolder(getContext(), v);
			viewHolder.setDetails(item);
			
			// A tap on the row body does not toggle the checkbox, so the inverted state is saved.
			// A tap on the checkbox has already toggled it, so its current state is saved.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					viewHolder.saveDetail(item, position, !viewHolder.check.isChecked());
				}
			});
			viewHolder.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					viewHolder.saveDetail(item, position, viewHolder.check.isChecked());
				}
			});

			return v;
		}

		public class ViewHolder {
			CheckBox check;
			TextView label;

			public ViewHolder(Context context, View v) {
				this.check = (CheckBox) v.findViewById(R.id.row_check);
				this.label = (TextView) v.findViewById(R.id.row_title);
			}

			public void setDetails(WrapperContent content) {
				label.setText(content.title);
				check.setChecked(content.checked);
			}

			/**
			 * Keeps mChecked and the item in step, then redraws the row so its checkbox matches.
			 */
			public void saveDetail(WrapperContent content, int position, boolean isChecked) {
				mChecked[position] = isChecked;
				content.checked = mChecked[position];
				setDetails(content);
			}
		}
	}

	public class WrapperContent {
		public String title;
		public boolean checked;

		public WrapperContent(String title, boolean checked) {
			this.title = title;
			this.checked = checked;
		}
	}

	public ListBaseFragment() {
		mType = FragmentType.CHILD;
	}

	public List<String> getParentFragments() {
		List<String> classes = new ArrayList<String>();
		classes.add(BrightnessPrefs.class.getSimpleName());
		classes.add(FilterWidgetsPrefs.class.getSimpleName());
		classes.add(ScreenTimeoutPrefs.class.getSimpleName());
		return classes;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_prefs_list_view, container, false);
	}
}
