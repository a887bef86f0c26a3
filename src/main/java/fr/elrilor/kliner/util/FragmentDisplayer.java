package fr.elrilor.kliner.util;

import android.support.v4.app.aa;
import android.support.v4.app.n;
import android.support.v4.app.p;

public class FragmentDisplayer {

    private final p host;

    private int containerId;
    private boolean addToBackStack = true;


    private int enterAnim = 0;
    private int exitAnim = 0;
    private int popEnterAnim = 0;
    private int popExitAnim = 0;

    public FragmentDisplayer(p host) {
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

    public void show(n fragment, String tag) {
        aa transaction = host.f().a()
                .a(enterAnim, exitAnim, popEnterAnim, popExitAnim);
        transaction.a(containerId, fragment, tag);
        if (addToBackStack) transaction.a((String) null);
        transaction.a();
    }

}
