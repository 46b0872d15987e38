/*
 * Holds one row for ItemListAdapter: the button text, the subtext and whether it is shown, and
 * whether the button is enabled. Both flags are false until set.
 */
package app.list;

public class ListItem {
    private boolean subtextVisible;
    private boolean enabled;
    private String subtext;
    private String text;

    public boolean isSubtextVisible() {
        return subtextVisible;
    }

    public String getSubtext() {
        return subtext;
    }

    public String getText() {
        return text;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSubtextVisible(boolean subtextVisible) {
        this.subtextVisible = subtextVisible;
    }

    public void setText(String text) {
        this.text = text;
    }
}
