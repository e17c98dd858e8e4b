/*
 * Shows a trial-expired alert with an upgrade button and an exit button. Each choice goes to a
 * listener that the hosting MainActivity supplies when the fragment attaches. The exit path logs
 * an analytics event before it notifies the listener. Once the dialog is on screen, its message
 * text is made to follow embedded links.
 */
package com.velrabex.traxer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class TrialExpiredDialogFragment extends DialogFragment {
	
	private final static String TAG = "TrialExpiredDialogFragment";
	
	public interface DialogListener
	{
		void onGoToPurchaseApp(DialogFragment dialog);
		void onApplicationExit(DialogFragment dialog);
	}

	private AlertDialog dialog;
	
	/**
	 * Set in onAttach, which runs before the dialog is built, so it is in place before either
	 * button can be clicked.
	 */
	DialogListener mListener;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// Set the title, message text and buttons
		builder.setTitle(R.string.dialog_trial_expired_title)
			.setMessage(R.string.dialog_trial_expired_message)
			.setPositiveButton(R.string.dialog_trial_expired_upgrade, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					mListener.onGoToPurchaseApp(TrialExpiredDialogFragment.this);
				}
			})
			.setNegativeButton(R.string.dialog_trial_expired_cancel, new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Log the event
					new AnalyticsEventLogger(getActivity()).trialExpiredAppExit();
					mListener.onApplicationExit(TrialExpiredDialogFragment.this);
				}
			});
		
		dialog = builder.create();
		return dialog;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must be a MainActivity; any other activity fails this cast and is reported
			// with the message below.
			mListener = ((MainActivity) activity).getTrialExpiredDialogListener();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + 
					" must implement TrialExpiredDialogFragment.DialogListener");
		}
	}
	
	@Override
	public void onStart()
    {
        // The dialog is shown inside super.onStart, so the message view is looked up only after
        // this call has returned.
        super.onStart();
		// Make links in the message clickable
		((TextView) dialog.findViewById(android.R.id.message))
				.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
