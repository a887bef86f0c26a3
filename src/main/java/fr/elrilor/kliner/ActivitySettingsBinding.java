/*
 * Keeps references to the settings screen's views and copies a User's email, first name, last name
 * and phone into four EditTexts. The constructor resolves every view from one array filled by
 * mapBindings, then calls invalidateAll so a first rebind is queued. setUser and invalidateAll set
 * bits in mDirtyFlags under the object lock and request a rebind; executeBindings later takes and
 * clears those bits and rewrites the fields. Edits made inside the User object are not observed,
 * so the fields change only after setUser or invalidateAll.
 */
package fr.elrilor.kliner;

import android.view.View;

import fr.elrilor.kliner.model.User;

public class ActivitySettingsBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 6 to 14 of the array the constructor reads, while slots 0 to 5 are
     * the root, the four EditTexts and mboundView3. Each slot here must match the index cast in
     * the constructor, or a field receives the wrong view or a ClassCastException is thrown.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.input_layout_name, 6);
        sViewsWithIds.put(R.id.input_layout_nameLast, 7);
        sViewsWithIds.put(R.id.input_layout_email, 8);
        sViewsWithIds.put(R.id.input_layout_phone, 9);
        sViewsWithIds.put(R.id.btnUpdateUser, 10);
        sViewsWithIds.put(R.id.passLL, 11);
        sViewsWithIds.put(R.id.addressLL, 12);
        sViewsWithIds.put(R.id.btnNewAddress, 13);
        sViewsWithIds.put(R.id.tvLogout, 14);
    }
    // views
    public final android.widget.LinearLayout addressLL;
    public final android.widget.Button btnNewAddress;
    public final android.widget.Button btnUpdateUser;
    public final android.widget.EditText etEmail;
    public final android.widget.EditText etFirstName;
    public final android.widget.EditText etLastName;
    public final android.widget.EditText etPhone;
    public final android.support.design.widget.TextInputLayout inputLayoutEmail;
    public final android.support.design.widget.TextInputLayout inputLayoutName;
    public final android.support.design.widget.TextInputLayout inputLayoutNameLast;
    public final android.support.design.widget.TextInputLayout inputLayoutPhone;
    // variables
    private User mUser;
    // values
    public final android.widget.LinearLayout mboundView3;
    private final android.widget.LinearLayout mboundView0;
    public final android.widget.LinearLayout passLL;
    public final android.view.View rootView;
    public final android.widget.TextView tvLogout;
    // runtime
    private long mDirtyFlags = -1;

    /**
     * mDirtyFlags starts at -1, so the first executeBindings() pass writes all four fields.
     */
    public ActivitySettingsBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The final 0 registers no observed objects, which is why onFieldChange has nothing to
        // handle.
        super(bindingComponent, root, 0);
        // 15 is the array length, one more than the highest slot used, 14.
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.addressLL = (android.widget.LinearLayout) bindings[12];
        this.btnNewAddress = (android.widget.Button) bindings[13];
        this.btnUpdateUser = (android.widget.Button) bindings[10];
        this.etEmail = (android.widget.EditText) bindings[4];
        // Views that receive bound values or are the root drop their tag once found; views reached
        // only through sViewsWithIds keep theirs.
        this.etEmail.setTag(null);
        this.etFirstName = (android.widget.EditText) bindings[1];
        this.etFirstName.setTag(null);
        this.etLastName = (android.widget.EditText) bindings[2];
        this.etLastName.setTag(null);
        this.etPhone = (android.widget.EditText) bindings[5];
        this.etPhone.setTag(null);
        this.inputLayoutEmail = (android.support.design.widget.TextInputLayout) bindings[8];
        this.inputLayoutName = (android.support.design.widget.TextInputLayout) bindings[6];
        this.inputLayoutNameLast = (android.support.design.widget.TextInputLayout) bindings[7];
        this.inputLayoutPhone = (android.support.design.widget.TextInputLayout) bindings[9];
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.passLL = (android.widget.LinearLayout) bindings[11];
        this.rootView = (android.view.View) bindings[0];
        this.rootView.setTag(null);
        this.tvLogout = (android.widget.TextView) bindings[14];
        // Links the root view to this binding before invalidateAll requests the first pass.
        setRootTag(root);
        invalidateAll();
    }

    // Binds an inflated view after checking that it carries this layout's tag.
    public static ActivitySettingsBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The tag string names the layout; any other tag, including a null one on an untagged
        // view, fails equals and throws a RuntimeException.
        if (!"layout/activity_settings_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivitySettingsBinding(bindingComponent, view);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the -1 present before the first pass, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Replaces pending bits with 0x2, which the 0x3 mask in executeBindings() covers.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2;
        }
        requestRebind();
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only BR.user is handled; a value that is not a User fails the cast, and any other id
        // returns false so the caller can tell nothing was stored.
        switch(variableId) {
            case BR.user :
                setUser((User) variable);
                return true;
        }
        return false;
    }
    /**
     * Stores the user without observing it, sets bit 0x1 and asks for a rebind; a null user is
     * accepted and empties the four fields on the next pass.
     */
    public void setUser(User User) {
        this.mUser = User;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }
    @Override
    protected boolean onFieldChange(
        int localFieldId, Object obj, int fieldId) {
        // No observed objects are registered, so every change notification is ignored.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking the bits and clearing them in one locked step means a setUser arriving during
            // this pass sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String userEmail = null;
        java.lang.String userFirstName = null;
        java.lang.String userLastName = null;
        java.lang.String userPhone = null;
        fr.elrilor.kliner.model.User user = mUser;

        if ((dirtyFlags & 0x3L) != 0) {

                // With a null user all four strings stay null, and setText(null) leaves each
                // EditText empty.
                if (user != null) {
                    // read user.email
                    userEmail = user.getEmail();
                    // read user.firstName
                    userFirstName = user.getFirstName();
                    // read user.lastName
                    userLastName = user.getLastName();
                    // read user.phone
                    userPhone = user.getPhone();
                }
        }
        // The same 0x3 mask guards both the reads and the writes, so the fields are touched only
        // when a new user or an invalidateAll is pending.
        if ((dirtyFlags & 0x3L) != 0) {
            this.etEmail.setText(userEmail);
            this.etFirstName.setText(userFirstName);
            this.etLastName.setText(userLastName);
            this.etPhone.setText(userPhone);
        }
    }
}
