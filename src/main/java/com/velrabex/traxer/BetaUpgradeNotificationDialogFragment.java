package com.velrabex.traxer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Tells an original beta user that the app is now theirs in full. The host activity must be MainActivity.
 */
public class BetaUpgradeNotificationDialogFragment extends DialogFragment {

	public interface DialogListener
	{
		void onAcknowledge(DialogFragment dialog);
	}

	DialogListener mListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_beta_upgrade_title)
			.setMessage(R.string.dialog_beta_upgrade_message)
			.setPositiveButton(R.string.dialog_beta_upgrade_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					mListener.onAcknowledge(BetaUpgradeNotificationDialogFragment.this);
				}
			});
		return builder.create();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mListener = ((MainActivity) activity).getServiceEnabler();
	}
}
