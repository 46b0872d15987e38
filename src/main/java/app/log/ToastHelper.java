/*
 * Shows short toasts through one reused Toast that carries the view of a Toast.makeText toast;
 * each showMessage sets the text and shows it.
 */
package app.log;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastHelper {
    Toast toast;
    View view;

    public ToastHelper(Context context) {
        view = Toast.makeText(context, "", Toast.LENGTH_SHORT).getView();
        toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
    }

    public void showMessage(CharSequence msg) {
        toast.setText(msg);
        toast.show();
    }
}
