/*
 * Lets the user choose which trip purposes (business, personal) and which calendar range a report
 * covers, then asks the presenter to send it. onCreate finds the widgets, registers this activity
 * as their listener and creates the presenter, all of which restoreView needs on each resume. The
 * choices live in the activity's private preferences: saveView writes them on pause, and
 * restoreView sets the widgets from them and replays each one into the presenter, because setting
 * a widget from code does not raise the click that onClick handles. Error text from the presenter
 * comes back through failedToSend.
 */
package com.velrabex.traxer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import org.joda.time.LocalDate;

public class ReportActivity extends Activity
                             implements
                               View.OnClickListener,
                               RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "ReportActivity";
	
	/**
	 * Holds the purposes and range picked so far, and builds and shares the report when send is
	 * clicked.
	 */
	private ReportPresenter presenter;
    private AnalyticsEventLogger logger;
    
	// UI elements
    CheckBox businessSelectCheckbox;
    CheckBox personalSelectCheckbox;
    RadioGroup dateRangeRadioGroup;
    RadioButton thisMonthButton;
    RadioButton lastMonthButton;
    RadioButton thisYearButton;
    RadioButton lastYearButton;
    Button sendEmailButton;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "Created");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		
		// Show the Up button in the action bar.
		setupActionBar();
		
		// Create the presenter
		presenter = new ReportPresenter(this);
	
		// Find the UI elements we need to respond to
        businessSelectCheckbox = (CheckBox)findViewById(R.id.business_select_checkbox);
        personalSelectCheckbox = (CheckBox)findViewById(R.id.personal_select_checkbox);
        dateRangeRadioGroup = (RadioGroup)findViewById(R.id.date_range_radio_group);
        thisMonthButton = (RadioButton)findViewById(R.id.report_this_month);
        lastMonthButton = (RadioButton)findViewById(R.id.report_last_month);
        thisYearButton = (RadioButton)findViewById(R.id.report_this_year);
        lastYearButton = (RadioButton)findViewById(R.id.report_last_year);
        sendEmailButton = (Button)findViewById(R.id.send_email_button);
        
        // Subscribe to the events we care about
        businessSelectCheckbox.setOnClickListener(this);
        personalSelectCheckbox.setOnClickListener(this);
        sendEmailButton.setOnClickListener(this);
        dateRangeRadioGroup.setOnCheckedChangeListener(this);
        
        // Analytics
        logger = new AnalyticsEventLogger(this);
	}
	
	@Override
	public
	void onResume() {
		super.onResume();
		Log.d(TAG, "Resumed");
		restoreView();
	}
	
	@Override
	public
	void onPause() {
		super.onPause();
		Log.d(TAG, "Paused");
		saveView();
	}
	
	private void restoreView() {
		Log.d(TAG, "restoreView");
		SharedPreferences savedViewState = getPreferences(MODE_PRIVATE);
		// Defaults when nothing has been saved yet: business on, personal off, this year.
		boolean business = savedViewState.getBoolean("businessSelected", true);
		boolean personal = savedViewState.getBoolean("personalSelected", false);
		int date = savedViewState.getInt("dateRange", R.id.report_this_year);

		businessSelectCheckbox.setChecked(business);
		personalSelectCheckbox.setChecked(personal);
		// The range is stored as the view ID of the checked button, so a value that matches none
		// of the four IDs leaves the group as it was.
		switch( date ) {
		case R.id.report_this_month:
	        thisMonthButton.setChecked(true);
	        break;
		case R.id.report_last_month:
	        lastMonthButton.setChecked(true);
	        break;
        case R.id.report_this_year:
	        thisYearButton.setChecked(true);
	        break;
        case R.id.report_last_year:
	        lastYearButton.setChecked(true);
	        break;
		default:
			// This shouldn't happen.
		}
		
		// Update the presenter
		presenter.selectedPurposeChanged(TravelMode.Business, business);
		presenter.selectedPurposeChanged(TravelMode.Personal, personal);
		// Calling the handler here gives the presenter the range even when the restored button was
		// already checked and so raised no change. If no button is checked the ID is -1, which
		// matches no case, and the presenter keeps its earlier range.
		onCheckedChanged(dateRangeRadioGroup, dateRangeRadioGroup.getCheckedRadioButtonId());
	}
	
	private void saveView() {
		Log.d(TAG, "saveView");
		SharedPreferences savedViewState = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = savedViewState.edit();
		editor.putBoolean("businessSelected", businessSelectCheckbox.isChecked());
		editor.putBoolean("personalSelected", personalSelectCheckbox.isChecked());
		// Stores -1 when no button is checked, which restoreView then treats like any unknown ID.
		editor.putInt("dateRange", dateRangeRadioGroup.getCheckedRadioButtonId());
		// commit writes to storage before it returns.
		editor.commit();
	}
	
	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.email, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Up button. In the case of this
			// activity, the Up button is shown. Use NavUtils to allow users
			// to navigate up one level in the application structure.
			NavUtils.navigateUpFromSameTask(this);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Handles the two checkboxes and the send button; the radio group reports through
	 * onCheckedChanged instead.
	 */
	public void onClick(View v) {
		switch( v.getId() ) {
		case R.id.business_select_checkbox:
			Log.d(TAG, "Business selector clicked");
			// By the time the click is delivered, isChecked already holds the new value.
			presenter.selectedPurposeChanged(TravelMode.Business, businessSelectCheckbox.isChecked());
			break;
		case R.id.personal_select_checkbox:
			Log.d(TAG, "Personal selector clicked");
			presenter.selectedPurposeChanged(TravelMode.Personal, personalSelectCheckbox.isChecked());
			break;
		case R.id.send_email_button:
			Log.d(TAG, "Send clicked");
			presenter.sendReport(this);
			// The analytics event is logged once sendReport returns, whether or not a chooser
			// could be shown.
			logger.logReportGenerated();
			break;
		}
	}

	/**
	 * Gives the presenter the checked range, from the start of the month or year to the start of
	 * the next one, in the default zone.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Both anchors become local midnight on the first day of their period once converted;
		// thisYear derives from thisMonth, so it falls on the first of January. Example: on any
		// day in March, last month runs from February 1 to March 1, and this year runs from
		// January 1 to the next January 1, the end being the start of the following period.
		LocalDate thisMonth = new LocalDate().withDayOfMonth(1);
		LocalDate thisYear = thisMonth.withMonthOfYear(1);
		// Only the date range group is handled; any other group, or an unknown checked ID, changes
		// nothing.
		switch( group.getId() ) {
		case R.id.date_range_radio_group:
			switch( checkedId ) {
			case R.id.report_this_month:
	            Log.d(TAG, "Date range changed: this month");
	            presenter.dateRangeSelected(thisMonth.toDateTimeAtStartOfDay(), thisMonth.plusMonths(1).toDateTimeAtStartOfDay());
				break;
			case R.id.report_last_month:
	            Log.d(TAG, "Date range changed: last month");
	            presenter.dateRangeSelected(thisMonth.minusMonths(1).toDateTimeAtStartOfDay(), thisMonth.toDateTimeAtStartOfDay());
				break;
            case R.id.report_this_year:
	            Log.d(TAG, "Date range changed: this year");
	            presenter.dateRangeSelected(thisYear.toDateTimeAtStartOfDay(), thisYear.plusYears(1).toDateTimeAtStartOfDay());
	            break;
            case R.id.report_last_year:
	            Log.d(TAG, "Date range changed: last year");
	            presenter.dateRangeSelected(thisYear.minusYears(1).toDateTimeAtStartOfDay(), thisYear.toDateTimeAtStartOfDay());
	            break;
			}
			break;
		}
	}

	/**
	 * The presenter calls this when no app can take the report, and the message is shown as a
	 * short toast.
	 */
	public void failedToSend( String error ) {
		Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
	}
}
