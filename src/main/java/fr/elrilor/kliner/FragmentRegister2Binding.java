/*
 * Holds the views of a card entry form and fills the name, number, date and CVC EditTexts plus the
 * main-card CheckBox from a Card. It observes the Card: setCard registers it as local field 0, and
 * a whole-object change notification comes back through onFieldChange, which sets dirty bit 0x1
 * just as setCard does. invalidateAll sets bit 0x2 instead. executeBindings takes and clears the
 * bits, and either bit rereads the card and rewrites all five inputs. The other views, such as the
 * place search, spacer and save button, are only looked up and never written here.
 */
package fr.elrilor.kliner;

import android.view.View;

import fr.elrilor.kliner.model.Card;

public class FragmentRegister2Binding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 6 to 15; slots 0 to 5 are the root and the five inputs that take card
     * values. Each slot must match the index cast in the constructor.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.searchIcon, 6);
        sViewsWithIds.put(R.id.autocomplete_places, 7);
        sViewsWithIds.put(R.id.place_details, 8);
        sViewsWithIds.put(R.id.place_attribution, 9);
        sViewsWithIds.put(R.id.input_layout_name, 10);
        sViewsWithIds.put(R.id.input_layout_card, 11);
        sViewsWithIds.put(R.id.input_layout_date, 12);
        sViewsWithIds.put(R.id.input_layout_cvv, 13);
        sViewsWithIds.put(R.id.spacer, 14);
        sViewsWithIds.put(R.id.btnSave, 15);
    }
    // views
    public final android.widget.AutoCompleteTextView autocompletePlaces;
    public final android.widget.Button btnSave;
    public final android.widget.CheckBox cbMain;
    public final android.widget.EditText etCardNumber;
    public final android.widget.EditText etCvc;
    public final android.widget.EditText etDate;
    public final android.widget.EditText etName;
    public final android.support.design.widget.TextInputLayout inputLayoutCard;
    public final android.support.design.widget.TextInputLayout inputLayoutCvv;
    public final android.support.design.widget.TextInputLayout inputLayoutDate;
    public final android.support.design.widget.TextInputLayout inputLayoutName;
    // variables
    private Card mCard;
    // values
    private final android.widget.LinearLayout mboundView0;
    public final android.widget.TextView tvPlaceAttribution;
    public final android.widget.TextView tvPlaceDetails;
    public final android.widget.ImageView searchIcon;
    public final android.widget.Space spacer;
    public final android.view.View rootView;
    // runtime
    private long mDirtyFlags = -1;

    /**
     * mDirtyFlags starts at -1, so every bit is set and the first executeBindings() pass fills all five inputs.
     */
    public FragmentRegister2Binding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The final 1 reserves one observed-object slot, index 0, which setCard fills through
        // updateRegistration.
        super(bindingComponent, root, 1);
        // 16 is the array length, one more than the highest slot used, 15.
        final Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.autocompletePlaces = (android.widget.AutoCompleteTextView) bindings[7];
        this.btnSave = (android.widget.Button) bindings[15];
        this.cbMain = (android.widget.CheckBox) bindings[5];
        // Views that receive card values or are the root drop their tag after lookup; the id-only
        // views keep theirs.
        this.cbMain.setTag(null);
        this.etCardNumber = (android.widget.EditText) bindings[2];
        this.etCardNumber.setTag(null);
        this.etCvc = (android.widget.EditText) bindings[4];
        this.etCvc.setTag(null);
        this.etDate = (android.widget.EditText) bindings[3];
        this.etDate.setTag(null);
        this.etName = (android.widget.EditText) bindings[1];
        this.etName.setTag(null);
        this.inputLayoutCard = (android.support.design.widget.TextInputLayout) bindings[11];
        this.inputLayoutCvv = (android.support.design.widget.TextInputLayout) bindings[13];
        this.inputLayoutDate = (android.support.design.widget.TextInputLayout) bindings[12];
        this.inputLayoutName = (android.support.design.widget.TextInputLayout) bindings[10];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvPlaceAttribution = (android.widget.TextView) bindings[9];
        this.tvPlaceDetails = (android.widget.TextView) bindings[8];
        this.searchIcon = (android.widget.ImageView) bindings[6];
        this.spacer = (android.widget.Space) bindings[14];
        this.rootView = (android.view.View) bindings[0];
        this.rootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    // Binds an inflated view after checking that it carries this layout's tag.
    public static FragmentRegister2Binding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // A view with any other tag, or none, throws instead of being bound to the wrong layout.
        if (!"layout/fragment_register2_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentRegister2Binding(bindingComponent, view);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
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
        // Only BR.card is handled; a non-Card value fails the cast and any other id returns false.
        switch(variableId) {
            case BR.card :
                setCard((Card) variable);
                return true;
        }
        return false;
    }
    public void setCard(Card Card) {
        // Registering the card in slot 0 makes its later notifications mark this binding dirty,
        // and passing a different card moves that slot to the new one.
        updateRegistration(0, Card);
        this.mCard = Card;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }
    public Card getCard() {
        return mCard;
    }
    /**
     * Only BR._all, a notice that the whole card changed, sets bit 0x1 and returns true; a notice
     * for a single property returns false and leaves the inputs as they are.
     */
    private boolean onChangeCard(Card localFieldObj, int fieldId) {
        switch (fieldId) {
            case BR._all : {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    @Override
    protected boolean onFieldChange(
        int localFieldId, Object obj, int fieldId) {
        // Slot 0 is the only registered object, so any other id returns false.
        switch (localFieldId) {
        case 0 :
            return onChangeCard((fr.elrilor.kliner.model.Card) obj, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and reset share one lock, so a change arriving during the pass is kept for
            // the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean cbMainCardIsMain = false;
        java.lang.String etCardNumberCardNumber = null;
        java.lang.String etCvcCardCvc = null;
        java.lang.String etDateCardDate = null;
        java.lang.String etNameCardName = null;
        fr.elrilor.kliner.model.Card card = mCard;

        if ((dirtyFlags & 0x3L) != 0) {

                // A null card leaves every string null and the flag false, so the inputs are
                // emptied and the box unchecked.
                if (card != null) {
                    // read card.isMain
                    cbMainCardIsMain = card.isMain();
                    // read card.name
                    etNameCardName = card.getName();
                    // read card.date
                    etDateCardDate = card.getDate();
                    // read card.cvc
                    etCvcCardCvc = card.getCvc();
                    // read card.number
                    etCardNumberCardNumber = card.getNumber();
                }
        }
        // Writes use the same 0x3 mask as the reads, so a pass with no card change and no
        // invalidateAll touches no view.
        if ((dirtyFlags & 0x3L) != 0) {
            this.cbMain.setChecked(cbMainCardIsMain);
            this.etCardNumber.setText(etCardNumberCardNumber);
            this.etCvc.setText(etCvcCardCvc);
            this.etDate.setText(etDateCardDate);
            this.etName.setText(etNameCardName);
        }
    }
}
