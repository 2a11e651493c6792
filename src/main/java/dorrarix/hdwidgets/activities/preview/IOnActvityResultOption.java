/*
 * Callback through which an option handles an activity result by request and result code.
 */
package dorrarix.hdwidgets.activities.preview;

import android.content.Intent;

public interface IOnActvityResultOption {

	public void onActivityResult(int requestCode, int resultCode, Intent intent);
	
}
