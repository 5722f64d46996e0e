// Stand-in for skin-support (not served by any registry here), written for this project.
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Creates skinnable views by tag name.
 */
public interface SkinLayoutInflater {

    /** The view for the tag name, or null to leave it to the next inflater. */
    View createView(Context context, String name, AttributeSet attrs);
}
