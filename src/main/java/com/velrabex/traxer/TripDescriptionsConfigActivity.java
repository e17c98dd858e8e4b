package com.velrabex.traxer;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Edits the description list in memory. Nothing is stored until OK is pressed, and Cancel discards
 * every change.
 */
public class TripDescriptionsConfigActivity extends Activity implements
		View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener 
{
	private static final String TAG = "TripDescriptionsConfigActivity";
	private TripDescriptionsViewAdapter listAdapter;
	private ListView tripConfigList;
	private Button cancelButton;
	private Button okayButton;
	private EditText newItemText;
	private TripDescriptionsModel descriptionsModel;
	private List<String> descriptionsList;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		Log.d(TAG, "Created");
		
		setContentView(R.layout.activity_travel_descriptions_config);
		
		tripConfigList = (ListView) findViewById(R.id.travel_purpose_config_list);
		cancelButton = (Button) findViewById(R.id.travel_description_config_cancel_button);
		okayButton = (Button) findViewById(R.id.travel_description_config_okay_button);
		newItemText = (EditText) findViewById(R.id.travel_description_config_new_name);
		descriptionsModel = new TripDescriptionsModel(this);
		// Working copy shown directly by the adapter. Changes to it appear after
		// notifyDataSetChanged().
		descriptionsList = this.descriptionsModel.getDescriptionList();

		listAdapter = new TripDescriptionsViewAdapter(this,
				R.layout.trip_description_config_item,
				descriptionsList,
				this);
		tripConfigList.setAdapter(listAdapter);
		
		// Assign listeners to buttons
		cancelButton.setOnClickListener(this);
		okayButton.setOnClickListener(this);
		
		newItemText.setOnEditorActionListener(this);
		newItemText.setOnFocusChangeListener(this);
	}

	@Override
	public void onClick(View view) 
	{
		switch (view.getId())
		{
		case R.id.travel_description_config_cancel_button:
			finish();
			break;
		// Order matters. The new selection is found by comparing against the stored list, so it
		// must run before the save, when both lists would match. The fallback selection then
		// checks the saved list.
		case R.id.travel_description_config_okay_button:
			// add any editing text as a new item
			addNewDescription(newItemText.getText().toString());
			// compare the new list with the old list
			// if a new item is different, then make that item the current selected item
			selectMostRecentAddition(this.descriptionsList);
			// set the preference
			descriptionsModel.setDescriptionsList(descriptionsList);
			// if the selected item is not on the new list
			// then select one that is
			fixUnavailableDescription();
			finish();
			break;
		case R.id.trip_description_item_delete:
			// The adapter tags each delete button with its row position.
			int position = (Integer) view.getTag();
			Log.d(TAG, String.format("onClick (deleteButton) position=%d", position));
			// remove the item from the list
			if (this.descriptionsList != null)
			{
				// The tag is unboxed to int so that remove(int) deletes by index, not by value.
				this.descriptionsList.remove(position);
				listAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Selects the last entry in newList that is not in the stored list, so if several were added,
	 * the newest one wins. A name that already existed does not count as new.
	 */
	private void selectMostRecentAddition(List<String> newList)
	{
		List<String> oldList = descriptionsModel.getDescriptionList();
		boolean done = false;
		for (int i=newList.size()-1; !done && i>=0; i--)
		{
			if (!oldList.contains(newList.get(i)))
			{
				descriptionsModel.setSelectedItem(newList.get(i));
				Log.d(TAG, String.format("selectMostRecentAddition(): selected %s", newList.get(i)));
				done = true;
			}
		}
	}
	
	private void fixUnavailableDescription()
	{
		List<String> list = descriptionsModel.getDescriptionList();
		String selected = descriptionsModel.getSelectedItem();
		// A selection that was never saved is null, which no entry matches, so this path runs too.
		if (!list.contains(selected))
		{
			// the selected item is not on the list...
			if (list.size() > 0)
			{
			// #1, the list contains some entries
			// choose the first one
			descriptionsModel.setSelectedItem(list.get(0));
			Log.d(TAG, String.format("fixUnavailableDescription(): selected %s", list.get(0)));
			} else {
			// #2, the list is empty
			// choose the empty string
				descriptionsModel.setSelectedItem("");
				Log.d(TAG, String.format("fixUnavailableDescription(): selected \"\""));
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) 
	{
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
        	Log.d(TAG, "onEditorAction");
        	// Done adds the typed text without closing the screen.
        	addNewDescription(textView.getText().toString());
		}
		// Returning false leaves the keyboard's default Done handling in place.
		return false;
	}
	
	private void addNewDescription(String description)
	{
        // The field is cleared and the keyboard hidden even when nothing was typed.
        newItemText.setText("");
        newItemText.clearFocus();
		// dismiss the soft keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(newItemText.getWindowToken(), 0);
        // Empty input is ignored. A repeated name is added again as a separate entry.
        if (description.length() > 0)
        {
        	descriptionsList.add(description);
        	listAdapter.notifyDataSetChanged();
        }   
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{
		if (hasFocus)
			Log.d(TAG, "got focus");
		else
			Log.d(TAG, "lost focus");
	}
}
