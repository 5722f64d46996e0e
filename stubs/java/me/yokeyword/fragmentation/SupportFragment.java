// Stand-in for Fragmentation (not served by any registry here), written for this project.
package me.yokeyword.fragmentation;

import androidx.fragment.app.Fragment;

/**
 * A Fragment that can take the back press from its {@link SupportActivity}.
 */
public class SupportFragment extends Fragment {

    /**
     * Called on a back press while this is the topmost visible fragment.
     *
     * @return true when the press was handled here; false passes it to the parent fragment,
     *         then to the activity
     */
    public boolean onBackPressedSupport() {
        return false;
    }
}
