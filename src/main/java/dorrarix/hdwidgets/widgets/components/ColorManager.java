/*
 * Keeps, for each preference entry, an ordered list of color strings, stored as one comma-joined
 * string in a shared-preferences store. Reads split that string back into a list. Writes either
 * append one color (read, add, rewrite) or replace the whole list. Every read goes through
 * getColorsFromPref, so a missing or empty entry yields an empty list.
 */
package dorrarix.hdwidgets.widgets.components;

import android.content.Context;

import dorrarix.util.SharedPrefDataStore;
import dorrarix.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ColorManager {

	public static final String COLOR_PICKER = "colorPicker";
	private final String PREF_NAME_CUSTOM_COLORS = "CUSTOM_COLORS";
	private static final String SEPERATOR = ",";
	private SharedPrefDataStore mDataStore;
	
	public ColorManager(Context context) {
		mDataStore = new SharedPrefDataStore(context, PREF_NAME_CUSTOM_COLORS);
	}

	public void addColor(String color, String prefEntry) {
		save(prefEntry, color);
	}
	
	public int getSize(String prefEntry) {
		ArrayList<String> list = getColorsFromPref(prefEntry);
		
		return list.size();
	}
	
	public String[] getColors(String prefEntry) {
		ArrayList<String> list = getColorsFromPref(prefEntry);
		String[] arr = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			arr[i] = new String(list.get(i));
		}
		
		return arr;
	}
	
	/**
	 * Reads the comma separated colors stored under the given preference entry.
	 */
	public ArrayList<String> getColorsFromPref(String prefEntry) {
		String pref = mDataStore.getString(prefEntry, null);
		ArrayList<String> list = new ArrayList<String>();
		// Covers both an absent entry and the "" that update writes for an empty list. Example:
		// "red,blue" splits to ["red","blue"].
		if (pref != null && pref.length() > 0) {
			String[] tokens = pref.split(SEPERATOR);
			for (String tk : tokens) {
				list.add(tk);
			}
		}
		return list;
	}
	
	/**
	 * Reads the whole list, appends at the end and rewrites it, so duplicates are kept.
	 */
	public void save(String prefEntry, String color) {
		ArrayList<String> list = getColorsFromPref(prefEntry);
		if (list == null) {
			list = new ArrayList<String>();
		}
		list.add(color);
		mDataStore.putString(prefEntry, serialize(list));
	}
	
	public void update(String prefEntry, String[] list) {
		List<String> l = new ArrayList<String>();
		for (String str : list) l.add(str);
		update(prefEntry, l);
	}
	
	public void update(String prefEntry, List<String> list) {
		if (list == null || list.size() == 0) {
			mDataStore.putString(prefEntry, "");
		} else {
			mDataStore.putString(prefEntry, serialize(list));
		}
	}
	
	/**
	 * Example: ["red","blue"] gives "red,blue"; an empty list gives "".
	 */
	protected String serialize(List<String> list) {
		String buffer = "";
		for (int i = 0; i < list.size(); i++) {
			buffer += list.get(i);
			if (i < (list.size() - 1)) {
				buffer += SEPERATOR;
			}
		}
		return buffer;
	}

	public static int getColor(Context ctx, String packageName, String colorName) {
		// A name equal to COLOR_PICKER, in any letter case, resolves to the "white" color.
		return (colorName.equalsIgnoreCase(COLOR_PICKER) == true) ? Util.getColor(ctx, packageName, "white") : Util.getColor(ctx, packageName, colorName);
	}
}
