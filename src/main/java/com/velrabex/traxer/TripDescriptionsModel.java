/*
 * Stores the list of trip descriptions and the currently selected description in the default
 * shared preferences. The list is saved as a single serialized ArrayList string and is read back
 * from preferences on every call. When nothing readable is stored, a default list is built and
 * saved instead. The selection is a plain string under its own key, and nothing here checks it
 * against the list.
 */
package com.velrabex.traxer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.pig.impl.util.ObjectSerializer;

public class TripDescriptionsModel 
{
	private static final String PREF_DESCRIPTION_KEY = "KEY_PREF_TRIP_DESCRIPTIONS";
	private static final String PREF_SELECTED_DESCRIPTION_KEY = "KEY_PREF_SELECTED_DESCRIPTION";
	private final static String TAG = "TripDescriptionsModel";
	private Context context;
	
	public TripDescriptionsModel(Context context)
	{
		this.context = context;
	}
	
	public List<String> getDescriptionList() 
	{
		List<String> list = loadListFromRepository();
		
		if (list == null)
		{
			list = this.getDefaultList();
			// Saving the defaults means later reads find a stored list and do not rebuild it.
			saveListToRepository(list);
		}
		
		return list;
	}
	
	public void setDescriptionsList(List<String> list)
	{
		saveListToRepository(list);
	}
	
	public String getSelectedItem()
	{
		return loadSelectionFromRepository();
	}
	
	public void setSelectedItem(String selection)
	{
		saveSelectionToRepository(selection);
	}

	private String loadSelectionFromRepository() 
	{
		Log.d(TAG, "loadSelectionFromRepository()");
		SharedPreferences sharedPrefs; 
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns null until a selection has been saved.
		String selectedItem = sharedPrefs.getString(
				PREF_SELECTED_DESCRIPTION_KEY,
				null);
		return selectedItem;
	}

	private void saveSelectionToRepository(String selection) 
	{
		Log.d(TAG, String.format("saveSelectionToRepository(%s)", selection));
		SharedPreferences sharedPrefs;
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// commit finishes the write before it returns.
		sharedPrefs.edit().putString(PREF_SELECTED_DESCRIPTION_KEY, selection).commit();
	}

	private List<String> loadListFromRepository()
	{
		Log.d(TAG, "loadListFromRepository()");
		List<String> descriptionsList = null;
		SharedPreferences sharedPrefs;
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		try {
			// A missing or unreadable entry leaves the result null, either directly or through the
			// catch below; getDescriptionList then replaces it with the defaults.
			descriptionsList = (ArrayList<String>) 
					ObjectSerializer.deserialize(sharedPrefs.getString(PREF_DESCRIPTION_KEY, null));
		} catch (Exception e) {
			Log.e(TAG, "Error loading preference: " + e.getStackTrace().toString());
		}
		return descriptionsList;
	}
	
	private void saveListToRepository(List<String> list)
	{
		SharedPreferences sharedPrefs;
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Log.d(TAG, String.format("saveListToRepository(): list=%s", list));
		try {
			sharedPrefs.edit().putString(PREF_DESCRIPTION_KEY, 
					ObjectSerializer.serialize((ArrayList<String>) list))
					.commit();
		} catch (Exception e) {
			Log.e(TAG, "Error saving preference: " + e.getStackTrace().toString());
		}
		Log.d(TAG, "saveListToRepository()");
	}

	private List<String> getDefaultList()
	{
		Log.d(TAG, "initializeListToDefaults()");
		List<String> list = new ArrayList<String>();
		list.add("House showing");
		list.add("Sales call");
		Log.d(TAG, "initializeListToDefaults()");
		return list;
	}
}
