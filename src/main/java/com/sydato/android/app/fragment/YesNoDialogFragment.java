/*
 * Base of the yes/no dialogs. A subclass supplies the question through getMessage, and
 * onCreateDialog shows it in an AlertDialog whose two buttons call the listener's onPositive or
 * onNegative.
 */
package com.sydato.android.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.sydato.android.R;

/**
 * A question with Yes and No buttons; the answer goes to the listener.
 */
public abstract class YesNoDialogFragment extends DialogFragment {

    public interface YesNoListener {
        void onPositive();

        void onNegative();
    }

    /**
     * May stay null. The buttons then only close the dialog, since AlertDialog buttons dismiss it
     * after their click handler runs.
     */
    private YesNoListener mListener;

    public void setListener(YesNoListener listener) {
        mListener = listener;
    }

    /**
     * Called while the dialog is built, so anything the message depends on must be set before the
     * dialog is shown.
     */
    protected abstract String getMessage();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getMessage())
                .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onPositive();
                        }
                    }
                })
                .setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onNegative();
                        }
                    }
                })
                .create();
    }
}
