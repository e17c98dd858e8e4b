package com.velrabex.traxer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Offers to turn Bluetooth on. The host activity must be MainActivity.
 */
public class BluetoothEnableDialogFragment extends DialogFragment {

	public interface DialogListener
	{
		void onBluetoothEnable(DialogFragment dialog);
	}

	DialogListener mListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_bluetooth_enable_title)
			.setMessage(R.string.dialog_bluetooth_enable_message)
			.setPositiveButton(R.string.dialog_bluetooth_enable_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					mListener.onBluetoothEnable(BluetoothEnableDialogFragment.this);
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
