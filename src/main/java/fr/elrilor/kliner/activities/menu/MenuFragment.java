/*
 * Shows the fragment_menu layout as its view, with no listeners attached here. When created with
 * arguments, it copies the strings stored under param1 and param2 into fields; missing keys leave
 * them null.
 */
package fr.elrilor.kliner.activities.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.elrilor.kliner.R;

public class MenuFragment extends Fragment {
    private String firstArgument;
    private String secondArgument;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
