// Stand-in for Fragmentation (not served by any registry here), written for this project.
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * An activity that hands the back press to its topmost visible {@link SupportFragment} first.
 */
public class SupportActivity extends AppCompatActivity {

    /**
     * Offers the press to the topmost visible SupportFragment and then to its parents. If none
     * handles it, pops the back stack when it holds more than one entry, else finishes.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = topFragment(getSupportFragmentManager(), null);
        for (; fragment != null; fragment = fragment.getParentFragment()) {
            if (fragment instanceof SupportFragment
                    && ((SupportFragment) fragment).onBackPressedSupport()) {
                return;
            }
        }
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 1) {
            manager.popBackStack();
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    /**
     * The last resumed, shown SupportFragment of the manager, followed down through the child
     * managers; parent when the manager has none.
     */
    private static SupportFragment topFragment(FragmentManager manager, SupportFragment parent) {
        List<Fragment> fragments = manager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof SupportFragment && fragment.isResumed()
                    && !fragment.isHidden()) {
                return topFragment(fragment.getChildFragmentManager(), (SupportFragment) fragment);
            }
        }
        return parent;
    }
}
