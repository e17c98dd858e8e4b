/*
 * Fragment showing the trip in progress: a running timer, the distance, personal and business mode
 * buttons, a trip-purpose spinner and the trial upgrade button from the hosting activity's layout.
 * onCreate starts and binds MainService; when the binding connects, the service's presenter is
 * stored and this fragment registers as its view, and from then on the presenter drives the
 * display through the ICurrentTripView setters. Once the presenter is known, the fragment
 * registers again in onStart, unregisters in onStop, and unbinds in onDestroy. Button clicks go to
 * the presenter, while the spinner reads from and writes to a TripDescriptionsModel.
 */
package com.velrabex.traxer;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class CurrentTripView extends Fragment implements ICurrentTripView, View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemSelectedListener {

    private static final String TAG = "CurrentTripView";
    private TextView distanceText;
    private Spinner travelPurposeSelector;
    private ImageButton travelPurposeConfig;
    private View view;
    private ImageButton personalModeButton;
    private ImageButton businessModeButton;
    private Chronometer tripTimer;

    private TripDescriptionsModel descriptions;

    private Activity activity;

    private ArrayAdapter<String> descriptionAdapter;

    private IMainPresenter mainPresenter;

    private Button trialUpgradeButton;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public static final String TAG = "ServiceConnection";
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            MainService.LocalBinder binder = (MainService.LocalBinder) service;
            // The cast requires an in-process MainService.LocalBinder; the presenter stored here
            // is the one that onStart, onStop and the click handlers use.
            mainPresenter = binder.getMainPresenter();
            // Registration happens here on the first connection, because onStart may already have
            // run while mainPresenter was still null.
            mainPresenter.registerMainView(CurrentTripView.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected");
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Created");
        activity = getActivity();
        Intent intent = new Intent(activity, MainService.class);
        activity.startService(intent);
        // Flags 0 means binding does not create the service itself, so it relies on the
        // startService call just above.
        activity.bindService(intent, serviceConnection, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_current_trip, container, false);

        personalModeButton = (ImageButton) view.findViewById(R.id.personal_button);
        businessModeButton = (ImageButton) view.findViewById(R.id.business_button);
        tripTimer = (Chronometer) view.findViewById(R.id.trip_timer);
        distanceText = (TextView) view.findViewById(R.id.distance_text);
        travelPurposeSelector = (Spinner) view.findViewById(R.id.travel_purpose_select);
        travelPurposeConfig = (ImageButton) view.findViewById(R.id.travel_purpose_config);

        personalModeButton.setOnClickListener(this);
        businessModeButton.setOnClickListener(this);
        travelPurposeSelector.setOnItemSelectedListener(this);
        travelPurposeConfig.setOnClickListener(this);
        distanceText.setOnLongClickListener(this);

        // The model is rebuilt with each new view, and the adapter is first filled from its
        // description list.
        descriptions = new TripDescriptionsModel(activity);
        descriptionAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, descriptions.getDescriptionList());
        descriptionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        travelPurposeSelector.setAdapter(descriptionAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The upgrade button lives in the activity's main layout, not in this fragment's view, so
        // it is looked up here, once the activity's content exists.
        trialUpgradeButton = (Button)activity.findViewById(R.id.main_layout).findViewById(R.id.trial_upgrade_button);
        Log.d(TAG, String.format("trialUpgradeButton=%s", trialUpgradeButton));
        trialUpgradeButton.setOnClickListener(this);
    }



    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "Started");
        // On the first start the service has not connected yet, so registration is left to
        // onServiceConnected.
        if(mainPresenter != null) {
            mainPresenter.registerMainView(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "Resumed");
        // The spinner is refilled from the model on every resume, including after returning from
        // the activity opened by the config button.
        updateTripDescriptionSelector();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "Paused");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "Stopped");
        if(mainPresenter != null) {
            // The presenter stops addressing this view while it is stopped; onStart registers it
            // again.
            mainPresenter.unRegisterMainView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Destroyed");
        // Only unbinds; the service started in onCreate is not stopped here.
        activity.unbindService(serviceConnection);
    }

    @Override
    public void setRunStateStarted(long tripStartRealTime) {
        Log.d(TAG, "setRunStateStarted()");
        // tripStartRealTime must use the SystemClock.elapsedRealtime() base, as the Chronometer's
        // base does; the shown time is now minus that start.
        tripTimer.setBase(tripStartRealTime);
        tripTimer.start();
    }

    @Override
    public void setRunStateStopped(long tripDurationRealTime) {
        Log.d(TAG, "setRunStateStopped()");
        // Setting the base to now minus the duration makes the frozen display equal the duration,
        // e.g. 90000 ms shows 01:30.
        tripTimer.setBase(SystemClock.elapsedRealtime() - tripDurationRealTime);
        tripTimer.stop();
    }

    @Override
    public void setTravelModePersonal() {
        Log.d(TAG, "setTravelModePersonal()");
        personalModeButton.setSelected(true);
        businessModeButton.setSelected(false);
    }

    @Override
    public void setTravelModeBusiness() {
        Log.d(TAG, "setTravelModeBusiness()");
        personalModeButton.setSelected(false);
        businessModeButton.setSelected(true);
    }

    @Override
    public void updateDistance(double distance) {
        Log.d(TAG, "updateDistance()");
        // Shows one decimal place in the default locale, e.g. 12.345 shows as 12.3.
        distanceText.setText(String.format("%.1f", distance));
    }

    /**
     * Sets the trip description selector to be the given description.
     *
     * @param tripDescription    The description of the trip
     */
    @Override
    public void setTripDescription(String tripDescription) {
        Log.d(TAG, String.format("setTripDescription(%s)", tripDescription));
        // getPosition returns -1 for a description that is not in the adapter, and that value goes
        // straight to setSelection.
        int spinnerPosition = descriptionAdapter.getPosition(tripDescription);
        travelPurposeSelector.setSelection(spinnerPosition);
    }

    /**
     * Sets the visibility of the upgrade button
     *
     * @param value True makes the upgrade button visible
     */
    @Override
    public void setTrialModeActive(boolean value) {
        if(value) {
            trialUpgradeButton.setVisibility(View.VISIBLE);
        } else {
            trialUpgradeButton.setVisibility(View.GONE);
        }
    }

    /**
     * React to clicks on travel mode, travel purpose config and upgrade buttons
     */
    @Override
    public void onClick(View view) {
        // The presenter cases assume onServiceConnected has already set mainPresenter.
        switch (view.getId()) {
            case R.id.personal_button:
                mainPresenter.setTravelModeToPersonal();
                break;
            case R.id.business_button:
                mainPresenter.setTravelModeToBusiness();
                break;
            case R.id.travel_purpose_config:
                Log.d(TAG, "travel purpose config selected");
                // Opens the description editor; the spinner list is read again in onResume on
                // return.
                Intent intent = new Intent(activity, TripDescriptionsConfigActivity.class);
                startActivity(intent);
                break;
            case R.id.trial_upgrade_button:
                Log.d(TAG, "trial upgrade button selected");
                mainPresenter.attemptPurchase();
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        boolean handled = false;
        switch(view.getId()) {
            // Only the distance text handles a long press: it shows a toast and asks the presenter
            // to undo the purchase; any other view returns false so default handling continues.
            case R.id.distance_text:
                handled = true;
                Toast.makeText(activity,"Un-purchasing app...",Toast.LENGTH_LONG).show();
                mainPresenter.unPurchase();
                break;
        }
        return handled;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        Log.d(TAG, "onItemSelected()");
        // Stores the spinner's current item text as the model's selection, which
        // updateTripDescriptionSelector reads back to restore the choice after a refill.
        descriptions.setSelectedItem(travelPurposeSelector.getSelectedItem().toString());
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    private void updateTripDescriptionSelector() {
        // Clears the list, then appends each item at the end, so the order matches the model's
        // list.
        descriptionAdapter.clear();
        if (descriptions != null) {
            for (String description : descriptions.getDescriptionList()) {
                descriptionAdapter.insert(description, descriptionAdapter.getCount());
            }
        }
        descriptionAdapter.notifyDataSetChanged();
        // Clearing the adapter loses the spinner's selection, so the model's stored selection is
        // applied again.
        setTripDescription(descriptions.getSelectedItem());
    }
}
