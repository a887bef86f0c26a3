/*
 * Replaces the fragment in a host activity's container. The setters return this, so calls to
 * setContainerId and setAddToBackStack can be chained before show builds and commits one
 * transaction.
 */
package fr.elrilor.kliner.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class FragmentDisplayer {

    private final FragmentActivity host;

    /**
     * Defaults to 0 and must be set before show, because replace targets this id.
     */
    private int containerId;
    private boolean addToBackStack = true;


    private int enterAnim = 0;
    private int exitAnim = 0;
    private int popEnterAnim = 0;
    private int popExitAnim = 0;

    public FragmentDisplayer(FragmentActivity host) {
        this.host = host;
    }

    public FragmentDisplayer setContainerId(int containerId) {
        this.containerId = containerId;
        return this;
    }


    public FragmentDisplayer setAddToBackStack(boolean addToBackStack) {
        this.addToBackStack = addToBackStack;
        return this;
    }

    public void show(Fragment fragment, String tag) {
        FragmentTransaction transaction = host.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim);
        transaction.replace(containerId, fragment, tag);
        // The entry is added without a name, so Back pops it; with false, Back cannot return to
        // the replaced fragment.
        if (addToBackStack) transaction.addToBackStack(null);
        transaction.commit();
    }

}
