/*
 * Backs an Android list whose rows are filtered by the text typed into an EditText, matching it
 * against one String field that is read by reflection. The constructor copies the starting list
 * into mAllItems and registers a text watcher. Each keystroke then calls filter, which clears
 * mUserList, refills it from mAllItems with the items whose field contains the lower-cased query,
 * and calls notifyDataSetChanged. getView and getCount read mUserList. When showLoading is true
 * they count one extra row at the end and set no item text on it.
 */
package dorrarix.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows items whose named String field contains the typed text, ignoring case. mUserList is the
 * visible list and is changed in place; mAllItems holds every item.
 */
public class ListFilterAdapter<T> extends ArrayAdapter<T> {
    protected Context mCtx;
    protected int mlayoutResourceId;
    protected int mTextResourceId;
    protected List<T> mUserList;
    protected String mKey;
    protected List<T> mAllItems;
    protected EditText mSearchText;
    /**
     * When true, getCount reports one row more than mUserList holds, and getView sets no text on
     * that last row; filter always turns it off.
     */
    protected boolean showLoading;
    /**
     * Only isFiltering and setFiltering read or write this flag, and every filter run sets it back
     * to false.
     */
    protected boolean mFilter = false; //assume that we're not initially filtering

    public ListFilterAdapter(Context ctx, int layoutResourceId, int textViewResourceId, List<T> userList, String key, EditText editSearchText, boolean showLoading) {
        super(ctx, layoutResourceId, userList);
        mCtx = ctx;
        mlayoutResourceId = layoutResourceId;
        mTextResourceId = textViewResourceId;
        // mUserList is the same list handed to super, so clearing and refilling it in filter
        // changes what ArrayAdapter shows.
        mUserList = userList;
        mAllItems = new ArrayList<T>();
        // This snapshot is taken once, and filter always rebuilds the visible list from it, so
        // later changes to the caller's list never reach mAllItems.
        mAllItems.addAll(mUserList);
        mKey = key;
        mSearchText = editSearchText;
        this.showLoading = showLoading;
        // Must run after mSearchText is assigned, because the watcher is added to that field.
        setTextChangeListener();
    }

    protected void setTextChangeListener() {
        mSearchText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                L.d("Enter TextView: %s", mSearchText.getText().toString());
                String text = mSearchText.getText().toString().toLowerCase(Locale.getDefault());
                filter(text);
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(mlayoutResourceId, null);
        }

        if (showLoading) {
            // With the loading row present, the last position equals mUserList.size(). For
            // example, with 3 items, positions 0 to 2 get text and position 3 keeps whatever the
            // inflated or recycled view held.
            if (position != (getCount() - 1)) {
                T item = getItem(position);
                if (item != null) {
                    TextView text = (TextView) view.findViewById(mTextResourceId);
                    text.setText(getValue(item, mKey));
                }
            }
        } else {
            T item = getItem(position);
            if (item != null) {
                TextView text = (TextView) view.findViewById(mTextResourceId);
                text.setText(getValue(item, mKey));
            }
        }
        return view;
    }

    //if index out of bounds is possible
    @Override
    public T getItem(int position) {
        try {
            // The range check returns null for the loading row's position instead of throwing.
            return (position >= 0 && position < mUserList.size()) ? mUserList.get(position) : null;
        } catch (IndexOutOfBoundsException e) {
            ExceptionLogger.log("IndexOutOfBoundsException in ListFilterAdapter.getItem");
            ExceptionLogger.log(e);
        }

        return null;
    }

    @Override
    public int getCount() {
        if (showLoading) {
            int loadingItem = 1;
            return mUserList.size() + loadingItem;
        } else {
            return mUserList.size();
        }
    }

    public boolean isLoading() {
        return showLoading;
    }


    public void setLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public boolean isFiltering() {
        return mFilter;
    }

    public void setFiltering(boolean b) {
        mFilter = b;
    }

    public int getUserListSize(){
        return mUserList.size();
    }

    protected void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        mUserList.clear();
        // Any filter run removes the loading row and clears the filtering flag before the list is
        // rebuilt.
        setLoading(false);
        setFiltering(false);
        // An empty query restores every item in its original order.
        if (charText.length() == 0) {
            mUserList.addAll(mAllItems);
        } else {
            for (T item : mAllItems) {
                String itemText = getValue(item, mKey);

                // A missing field or a null value counts as empty text, so that item never matches
                // a non-empty query.
                itemText = itemText == null ? "" : itemText.toLowerCase(Locale.getDefault());

                // Substring match after lower-casing both sides; the query "an" matches both "Dan"
                // and "ANNA".
                if (itemText.contains(charText)) {
                    mUserList.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only fields declared directly on the object's runtime class are searched, not inherited
     * ones, and names are compared ignoring case. The first matching field whose type name
     * contains "String" is returned; null comes back when nothing matches or reading fails.
     */
    public String getValue(T object, String fieldName) {
        Class<?> clazz = object.getClass();
        Field[] fields = clazz.getDeclaredFields();

        for (Field field : fields) {
            if (field.getName().equalsIgnoreCase(fieldName)) {
                // setAccessible lets private fields be read.
                field.setAccessible(true);
                if (field.getType().getName().contains("String")) {
                    try {
                        return (String) field.get(object);
                    } catch (IllegalArgumentException e) {
                        ExceptionLogger.log(e);
                    } catch (IllegalAccessException e) {
                        ExceptionLogger.log(e);
                    }
                }
            }
        }
        return null;
    }

}
