/*
 * A yes or no dialog that shows a message. Each button reports the answer, together with the
 * request code, to the ConfirmListener.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.db.deaf_bonce_application.R;

public class MessageDialog extends DialogFragment {
    Button yesButton;
    Button noButton;
    TextView titleView;
    private ConfirmListener callback;
    /**
     * Returned with every answer so one listener can tell several dialogs apart; defaults to 0.
     */
    private int requestCode = 0;
    private String message;

    /**
     * Only reports the choice and does not close the dialog. The callback must be set before
     * either button is pressed.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == yesButton) {
                callback.onConfirm(requestCode, true);
            } else if(v == noButton) {
                callback.onConfirm(requestCode, false);
            }
        }
    };

    private void initViews(View view) {
        titleView = view.findViewById(R.id.tv_message_title);
        yesButton = view.findViewById(R.id.btn_msg_yes);
        yesButton.setOnClickListener(clickListener);
        noButton = view.findViewById(R.id.btn_msg_no);
        noButton.setOnClickListener(clickListener);
        titleView.setText(message);
    }

    public void setCallback(ConfirmListener callback) {
        this.callback = callback;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Stores the message for the next view and also updates the shown view if there is one.
     */
    public void setMessage(String message) {
        this.message = message;
        if(titleView != null) {
            titleView.setText(message);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_message, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
