/*
 * A yes or no warning dialog whose text comes from its layout. Each button reports the answer,
 * together with the request code, to the ConfirmListener.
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

public class WarnDialog extends DialogFragment {
    Button yesButton;
    Button noButton;
    private ConfirmListener callback;
    /**
     * Passed back with every answer so a shared listener can tell which dialog replied; it is 0
     * unless set.
     */
    private int requestCode = 0;

    /**
     * Reports the choice only; dismissing is up to the callback, which must be set before a button
     * is tapped.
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
        TextView title = view.findViewById(R.id.tv_warn_title);
        yesButton = view.findViewById(R.id.btn_warn_yes);
        yesButton.setOnClickListener(clickListener);
        noButton = view.findViewById(R.id.btn_warn_no);
        noButton.setOnClickListener(clickListener);
    }

    public void setCallback(ConfirmListener callback) {
        this.callback = callback;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_warn, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
