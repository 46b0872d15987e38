/*
 * A dialog with a spinning image, a tip line and a percentage line. The tip is kept in a field, so
 * one set before the view exists still appears. Progress is written only to a view that already
 * exists and is never stored.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.db.deaf_bonce_application.R;

public class LoadingDialog extends DialogFragment {
    private ImageView spinner;
    private TextView tipView;
    private TextView progressView;
    private String tip;

    /**
     * The animation is loaded with the host's context, so the context given here is not kept and
     * the no-argument constructor, used on recreation, works as well.
     */
    @SuppressLint("ValidFragment")
    public LoadingDialog(Context context) {
        super();
    }

    public LoadingDialog() {

    }

    /**
     * Does nothing before the view has been created.
     */
    public void clearProgress() {
        if(progressView != null) {
            progressView.setText("");
        }
    }

    /**
     * Shows the value with a percent sign, for example 42 as "42%". Because the value is not
     * stored, a call made before the view exists is lost, and each new view starts blank.
     */
    public void setProgress(int progress) {
        if(progressView != null) {
            progressView.setText(progress + "%");
        }
    }

    /**
     * Stored first so that onCreateView can apply it. If the view already exists, it is updated at
     * once.
     */
    public void setTip(String tip) {
        this.tip = tip;
        if(tipView != null) {
            tipView.setText(tip);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_loading, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        spinner = view.findViewById(R.id.iv_loading);
        tipView = view.findViewById(R.id.tv_tip);
        progressView = view.findViewById(R.id.tv_progress);
        tipView.setText(tip);
        progressView.setText("");
        // The animation starts each time the view is created, so it runs again whenever the dialog
        // is rebuilt.
        Animation loadingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation);
        spinner.startAnimation(loadingAnim);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
