package app.dialog;

/**
 * Receives the index picked in ListViewDialog, or the news that the list is empty when the
 * dialog resumes, which is the caller's cue to add its items.
 */
public interface PickerListener {
    void onItemSelected(int position);
    /**
     * Called when the list is empty on resume; the caller then adds its items.
     */
    void onEmpty();
}
