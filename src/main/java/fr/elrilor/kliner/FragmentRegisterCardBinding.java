/*
 * Binds a Card to a card-entry form. The constructor takes 13 views from mapBindings by slot
 * index. setCard registers the card as an observed field, marks it dirty and requests a rebind.
 * executeBindings then copies the card's name, number, date, cvc and main flag into the inputs and
 * checkbox. All of these share the mDirtyFlags bits under the object lock. The class only writes
 * card values into the views, and no code here copies edits back into the card.
 */
package fr.elrilor.kliner;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.TextInputLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Space;

import fr.elrilor.kliner.model.Card;

public class FragmentRegisterCardBinding extends ViewDataBinding  {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Holds slots 6 to 12, the views that show no card value; slots 0 to 5 are the root and the
     * five bound views, whose tags are cleared in the constructor.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.input_layout_name, 6);
        sViewsWithIds.put(R.id.input_layout_card, 7);
        sViewsWithIds.put(R.id.input_layout_date, 8);
        sViewsWithIds.put(R.id.input_layout_cvv, 9);
        sViewsWithIds.put(R.id.spacer, 10);
        sViewsWithIds.put(R.id.btnSave, 11);
        sViewsWithIds.put(R.id.btnDelete, 12);
    }
    // views
    public final Button btnDelete;
    public final Button btnSave;
    public final TextInputLayout cardLayout;
    public final EditText cvcInput;
    public final TextInputLayout cvcLayout;
    public final EditText dateInput;
    public final TextInputLayout dateLayout;
    public final CheckBox mainCheckBox;
    public final EditText nameInput;
    public final TextInputLayout nameLayout;
    public final EditText numberInput;
    public final Space spacer;
    private final LinearLayout rootLayout;
    public final View root;
    // variables
    private Card card;

    public FragmentRegisterCardBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 is the number of observed local fields; card is the only one, local id 0.
        super(bindingComponent, root, 1);
        // 13 slots, since the highest index used below is 12.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.btnDelete = (Button) bindings[12];
        this.btnSave = (Button) bindings[11];
        this.mainCheckBox = (CheckBox) bindings[5];
        this.mainCheckBox.setTag(null);
        this.numberInput = (EditText) bindings[2];
        this.numberInput.setTag(null);
        this.cvcInput = (EditText) bindings[4];
        this.cvcInput.setTag(null);
        this.dateInput = (EditText) bindings[3];
        this.dateInput.setTag(null);
        this.nameInput = (EditText) bindings[1];
        this.nameInput.setTag(null);
        this.cardLayout = (TextInputLayout) bindings[7];
        this.cvcLayout = (TextInputLayout) bindings[9];
        this.dateLayout = (TextInputLayout) bindings[8];
        this.nameLayout = (TextInputLayout) bindings[6];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.spacer = (Space) bindings[10];
        this.root = (View) bindings[0];
        this.root.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first pass fills the views even before any card is set.
        invalidateAll();
    }

    public static FragmentRegisterCardBinding bind(View view, DataBindingComponent bindingComponent) {
        // Any other tag, null included, throws instead of casting views from a different layout.
        if (!"layout/fragment_register_card_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentRegisterCardBinding(bindingComponent, view);
    }
    private boolean onChangeCard(Card Card, int fieldId) {
        // Only a whole-object change rebinds; a notification for a single property returns false
        // and leaves the views as they are.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for any variable id other than card, which tells the caller the variable
        // is not part of this layout.
        switch(variableId) {
            case BR.card :
                setCard((Card) variable);
                return true;
        }
        return false;
    }
    /**
     * Local field id 0 is the one onFieldChange(int, Object, int) routes to onChangeCard. Setting a
     * card marks bit 0x1 so the next pass rebinds every view.
     */
    public void setCard(Card Card) {
        // Moves the observer at local field 0 to the new card, so changes to it reach
        // onChangeCard.
        updateRegistration(0, Card);
        this.card = Card;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Schedules the pass instead of writing the views here.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeCard((Card) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the flags under the lock, so a change that arrives during this pass
        // sets fresh bits for another pass rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isMainCard = false;
        java.lang.String cardName = null;
        java.lang.String cardExpDate = null;
        java.lang.String cardCvc = null;
        java.lang.String cardNum = null;
        fr.elrilor.kliner.model.Card card = this.card;

        // Mask 0x3 accepts both 0x1 from setCard or onChangeCard and 0x2 from invalidateAll. After
        // construction the flags are 0x2, 0x2 & 0x3 = 2, so the views are bound.
        if ((dirtyFlags & 0x3L) != 0) {


                // With a null card the defaults stay, so the checkbox is unchecked and each input
                // receives null text.
                if (card != null) {
                    // read Card.isMain()
                    isMainCard = card.isMain();
                    // read Card.name
                    cardName = card.getName();
                    // read Card.date
                    cardExpDate = card.getDate();
                    // read Card.cvc
                    cardCvc = card.getCvc();
                    // read Card.number
                    cardNum = card.getNumber();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Runs even when card is null, so clearing the card clears the form.
            this.mainCheckBox.setChecked(isMainCard);
            this.numberInput.setText(cardNum);
            this.cvcInput.setText(cardCvc);
            this.dateInput.setText(cardExpDate);
            this.nameInput.setText(cardName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, whatever its meaning.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, so a pending 0x1 is replaced by 0x2, which
                // executeBindings still treats as a full rebind.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    public fr.elrilor.kliner.model.Card getCard() {
        // Returns the last card passed to setCard, or null if none has been set.
        return card;
    }



}
