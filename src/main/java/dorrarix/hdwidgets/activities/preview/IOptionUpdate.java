/*
 * Callback signalling that options changed; ColorListDialog calls it after each edit.
 */
package dorrarix.hdwidgets.activities.preview;

public interface IOptionUpdate {

	public void onOptionsUpdate();
}
