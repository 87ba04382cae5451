/*
 * Asks the user for a recharge amount in a titleless dialog and hands it to the hosting activity.
 * onAttach takes the host as a Communicator, and the OK handler passes the trimmed text with the
 * value 1 to its rechargeAmount before dismissing. Empty input only shows a toast, and the close
 * icon dismisses without calling the host.
 */
package meldarel.smartmeter.checkout;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import meldarel.smartmeter.R;

public class RechargeDialog extends DialogFragment {

    private Communicator communicator;

    public static RechargeDialog newInstance() {
        return new RechargeDialog();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement Communicator, or this cast throws ClassCastException
        // when the dialog is attached.
        communicator = ((Communicator) context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_recharge, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Window.requestFeature must be called before content is set on the window, which is why
        // the title is removed here while the dialog is built.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final EditText edtRechargeAmt = view.findViewById(R.id.edtRechargeAmt);
        final TextView txtOkClick = view.findViewById(R.id.txtOkClick);
        final ImageView imgCloseClick = view.findViewById(R.id.imgCloseClick);

        imgCloseClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        txtOkClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty. The text is trimmed again when passed on,
                // so the host never gets leading or trailing spaces, and no numeric check is made
                // here.
                if (edtRechargeAmt.getText().toString().trim().equals(""))
                    Toast.makeText(getActivity(), "Enter Amount!", Toast.LENGTH_SHORT).show();
                else {
                    communicator.rechargeAmount(edtRechargeAmt.getText().toString().trim(),1);
                    dismiss();
                }
            }
        });

    }
}
