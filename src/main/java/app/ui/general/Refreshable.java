/*
 * Declares one method, refresh(), with no arguments and no result, for any class to implement.
 */
package app.ui.general;

public interface Refreshable {

	void refresh();
}
