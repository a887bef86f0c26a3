/*
 * Maps four data-bound layouts to their binding classes. getLayoutId turns a layout root's tag
 * into a layout id, getDataBinder binds a view of that layout with the matching binding class, and
 * convertBrIdToString turns a BR variable id back into its name. Anything not listed here gives
 * null or 0.
 */
package android.databinding;

import android.view.View;

import fr.elrilor.kliner.ActivitySettingsBinding;
import fr.elrilor.kliner.FragmentRegister2Binding;
import fr.elrilor.kliner.FragmentRegisterCardBinding;
import fr.elrilor.kliner.MissionDetailBinding;
import fr.elrilor.kliner.R;

/**
 * The mapper the data binding compiler writes for an app: DataBindingUtil and ViewDataBinding look
 * up the binding class of each bound layout here.
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    /**
     * Any layout id outside the four cases falls through the switch and returns null.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch(layoutId) {
            case R.layout.activity_settings:
                return ActivitySettingsBinding.bind(view, bindingComponent);
            case R.layout.fragment_register2:
                return FragmentRegister2Binding.bind(view, bindingComponent);
            case R.layout.fragment_register_card:
                return FragmentRegisterCardBinding.bind(view, bindingComponent);
            case R.layout.activity_mission_detail:
                return MissionDetailBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * Always returns null, whatever views are passed.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * The tag is "layout/", then the layout name, then "_0". For example,
     * "layout/fragment_register2_0" gives R.layout.fragment_register2. A null tag or an unknown
     * tag gives 0.
     */
    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch(tag) {
            case "layout/activity_settings_0":
                return R.layout.activity_settings;
            case "layout/fragment_register2_0":
                return R.layout.fragment_register2;
            case "layout/fragment_register_card_0":
                return R.layout.fragment_register_card;
            case "layout/activity_mission_detail_0":
                return R.layout.activity_mission_detail;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        // Any id that is negative or at least 4 (the array length) returns null. Id 2 returns
        // "mission", which matches BR.mission.
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    /**
     * Index i holds the name of BR id i, so this array and BR must change together and keep the
     * same order.
     */
    private static class InnerBrLookup {
        static String[] sKeys = new String[]{
            "_all",
            "card",
            "mission",
            "user"};
    }
}
