/*
 * Shows one input entry as an icon and a name, chosen by an integer: 1, 2 and 3 each pick their
 * own drawable and string, and any other value falls back to main_aux_icon_s with main_entry_aux.
 * The views are bound in onCreateView, so showEntry can run only after the view exists.
 */
package app.ui.general;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.db.deaf_bonce_application.R;

public class AuxEntryFragment extends Fragment {
    private ImageView iconView;
    private TextView nameText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_aux, container, false);

        bindViews(view);

        return view;
    }

    private void bindViews(View view) {
        iconView = view.findViewById(R.id.iv_icon);
        nameText = view.findViewById(R.id.tv_icon_name);
    }

    public void showEntry(int entry) {
        Bitmap bitmap;
        switch (entry) {
            // default is listed first, but the case labels are still tried before it, so entry 2
            // takes main_coax_icon_s while 0 or 7 take the aux pair.
            default:
                // Each call decodes a new bitmap from resources instead of reusing an earlier one.
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_aux_icon_s);
                iconView.setImageBitmap(bitmap);
                nameText.setText(getResources().getString(R.string.main_entry_aux));
                break;
            case 3:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_high_icon_s);
                iconView.setImageBitmap(bitmap);
                nameText.setText(getResources().getString(R.string.main_entry_high));
                break;
            case 2:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_coax_icon_s);
                iconView.setImageBitmap(bitmap);
                nameText.setText(getResources().getString(R.string.main_entry_cox));
                break;
            case 1:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_opt_icon_s);
                iconView.setImageBitmap(bitmap);
                nameText.setText(getResources().getString(R.string.main_entry_opt));
                break;
        }
    }
}
