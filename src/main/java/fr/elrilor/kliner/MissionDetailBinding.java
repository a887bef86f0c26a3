/*
 * Fills a mission detail screen from one Mission: a card brand icon, the card holder name, a
 * masked card number, the artisan's first name, a one-line address and a price string. setMission
 * stores the mission and requests a rebind, and executeBindings reads through it to its credit
 * card, artisan and address. Each card pass registers the mission's current card as observed
 * object 0, so a whole-card change notification reaches onChangeCreditCard and only the card views
 * are rewritten. The other views, among them the stars, recurrence rows, progress button and time
 * labels, are only looked up here and left for callers to drive.
 */
package fr.elrilor.kliner;

import android.view.View;

import fr.elrilor.kliner.model.Card;
import fr.elrilor.kliner.model.Mission;

/**
 * Holds the views of the mission detail screen and fills card, price, address and artisan name
 * from a Mission. Dirty bits: 0x1 is a change of card field 0, 0x2 is a new mission and 0x4 is
 * invalidateAll. Bits 0x20 and 0x40 exist only inside executeBindings(), where they pick the
 * price format.
 */
public class MissionDetailBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array the constructor reads. Ids take slots 8 to 62,
     * and slots 0 to 7 are the views whose values come from the mission. A slot here must match
     * the index cast in the constructor, or a field gets the wrong view or a ClassCastException.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.artisanLL, 8);
        sViewsWithIds.put(R.id.tvRateTitle, 9);
        sViewsWithIds.put(R.id.llArtisanAvatar, 10);
        sViewsWithIds.put(R.id.fullImageView, 11);
        sViewsWithIds.put(R.id.imageView, 12);
        sViewsWithIds.put(R.id.tvNote, 13);
        sViewsWithIds.put(R.id.starsLL, 14);
        sViewsWithIds.put(R.id.star1, 15);
        sViewsWithIds.put(R.id.star2, 16);
        sViewsWithIds.put(R.id.star3, 17);
        sViewsWithIds.put(R.id.star4, 18);
        sViewsWithIds.put(R.id.star5, 19);
        sViewsWithIds.put(R.id.tvArtisanRating, 20);
        sViewsWithIds.put(R.id.llArtisanData, 21);
        sViewsWithIds.put(R.id.tvTimeLeftLabel, 22);
        sViewsWithIds.put(R.id.tvTimeLeft, 23);
        sViewsWithIds.put(R.id.llRateHeader, 24);
        sViewsWithIds.put(R.id.llRateHours, 25);
        sViewsWithIds.put(R.id.tvHoursCleaningDone, 26);
        sViewsWithIds.put(R.id.tvHoursIroningDone, 27);
        sViewsWithIds.put(R.id.ivRecurrentDone, 28);
        sViewsWithIds.put(R.id.tvPrice, 29);
        sViewsWithIds.put(R.id.acceptMissionContainer, 30);
        sViewsWithIds.put(R.id.llMissionData, 31);
        sViewsWithIds.put(R.id.llMissionHours, 32);
        sViewsWithIds.put(R.id.tvHoursCleaning, 33);
        sViewsWithIds.put(R.id.tvHoursIroning, 34);
        sViewsWithIds.put(R.id.ivRecurrent, 35);
        sViewsWithIds.put(R.id.hLine, 36);
        sViewsWithIds.put(R.id.tvAddressLb, 37);
        sViewsWithIds.put(R.id.llCardInUse, 38);
        sViewsWithIds.put(R.id.tvCardLb, 39);
        sViewsWithIds.put(R.id.llRateData, 40);
        sViewsWithIds.put(R.id.starsLLbig, 41);
        sViewsWithIds.put(R.id.star1b, 42);
        sViewsWithIds.put(R.id.star2b, 43);
        sViewsWithIds.put(R.id.star3b, 44);
        sViewsWithIds.put(R.id.star4b, 45);
        sViewsWithIds.put(R.id.star5b, 46);
        sViewsWithIds.put(R.id.btnContinueOrder, 47);
        sViewsWithIds.put(R.id.rlProgressButton, 48);
        sViewsWithIds.put(R.id.ivBottomButton, 49);
        sViewsWithIds.put(R.id.ivProgressButton, 50);
        sViewsWithIds.put(R.id.btnProgress, 51);
        sViewsWithIds.put(R.id.tvCancelCharge, 52);
        sViewsWithIds.put(R.id.llSelectRecurrences, 53);
        sViewsWithIds.put(R.id.rMon, 54);
        sViewsWithIds.put(R.id.rTue, 55);
        sViewsWithIds.put(R.id.rWed, 56);
        sViewsWithIds.put(R.id.rThu, 57);
        sViewsWithIds.put(R.id.rFri, 58);
        sViewsWithIds.put(R.id.rSat, 59);
        sViewsWithIds.put(R.id.rSun, 60);
        sViewsWithIds.put(R.id.btnSelectRecurrences, 61);
        sViewsWithIds.put(R.id.llMissionExtra, 62);
    }
    // views
    public final android.widget.LinearLayout acceptMissionContainer;
    public final android.widget.LinearLayout artisanLL;
    public final android.widget.Button btnContinueOrder;
    public final android.widget.Button btnProgress;
    public final android.widget.Button btnSelectRecurrences;
    public final android.widget.FrameLayout fullImageView;
    public final android.view.View hLine;
    public final fr.elrilor.kliner.view.GaleenCustomShapedImageView imageView;
    public final android.widget.ImageView ivBottomButton;
    public final android.widget.ImageView ivProgressButton;
    public final android.widget.ImageView ivRecurrent;
    public final android.widget.ImageView ivRecurrentDone;
    public final android.widget.ImageView ivCardBrand;
    public final android.widget.LinearLayout llArtisanAvatar;
    public final android.widget.LinearLayout llArtisanData;
    public final android.widget.LinearLayout llCardInUse;
    public final android.widget.LinearLayout llMissionData;
    public final android.widget.LinearLayout llMissionExtra;
    public final android.widget.LinearLayout llMissionHours;
    public final android.widget.LinearLayout llRateData;
    public final android.widget.LinearLayout llRateHeader;
    public final android.widget.LinearLayout llRateHours;
    public final android.widget.LinearLayout llSelectRecurrences;
    // variables
    private Mission mMission;
    // values
    private final android.widget.LinearLayout mboundView1;
    private final android.widget.FrameLayout mboundView0;
    /**
     * Seven RecurrenceRow views, one per day in slots 54 to 60, are looked up but never written by
     * this class.
     */
    public final fr.elrilor.kliner.view.RecurrenceRow rowFri;
    public final fr.elrilor.kliner.view.RecurrenceRow rowMon;
    public final fr.elrilor.kliner.view.RecurrenceRow rowSat;
    public final fr.elrilor.kliner.view.RecurrenceRow rowSun;
    public final fr.elrilor.kliner.view.RecurrenceRow rowThu;
    public final fr.elrilor.kliner.view.RecurrenceRow rowTue;
    public final fr.elrilor.kliner.view.RecurrenceRow rowWed;
    public final android.widget.RelativeLayout rlProgressButton;
    public final android.widget.ImageView star1;
    public final android.widget.ImageView star1b;
    public final android.widget.ImageView star2;
    public final android.widget.ImageView star2b;
    public final android.widget.ImageView star3;
    public final android.widget.ImageView star3b;
    public final android.widget.ImageView star4;
    public final android.widget.ImageView star4b;
    public final android.widget.ImageView star5;
    public final android.widget.ImageView star5b;
    public final android.widget.LinearLayout starsLL;
    public final android.widget.LinearLayout starsLLBig;
    public final android.widget.TextView tvAddress;
    public final android.widget.TextView tvAddressLb;
    public final android.widget.TextView tvArtisanName;
    public final android.widget.TextView tvArtisanRating;
    public final android.widget.TextView tvCancelCharge;
    public final android.widget.TextView tvCardLb;
    public final android.widget.TextView tvHoursCleaning;
    public final android.widget.TextView tvHoursCleaningDone;
    public final android.widget.TextView tvHoursIroning;
    public final android.widget.TextView tvHoursIroningDone;
    public final android.widget.TextView tvFinalPrice;
    public final android.widget.TextView tvCardName;
    public final android.widget.TextView tvNote;
    public final android.widget.TextView tvCardNumber;
    public final android.widget.TextView tvPrice;
    public final android.widget.TextView tvRateTitle;
    public final android.widget.TextView tvTimeLeft;
    public final android.widget.TextView tvTimeLeftLabel;
    // runtime
    private long mDirtyFlags = -1;

    /**
     * mDirtyFlags starts at -1, so every bit is set and the first executeBindings() pass rewrites
     * all bound views. The invalidateAll call at the end then narrows the flags to 0x4, which both
     * masks in executeBindings() still cover.
     */
    public MissionDetailBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The final 1 gives one observed-object slot, index 0, which executeBindings fills with
        // the mission's card.
        super(bindingComponent, root, 1);
        // 63 is the array length and must stay above the highest slot used, 62.
        final Object[] bindings = mapBindings(bindingComponent, root, 63, sIncludes, sViewsWithIds);
        this.acceptMissionContainer = (android.widget.LinearLayout) bindings[30];
        this.artisanLL = (android.widget.LinearLayout) bindings[8];
        this.btnContinueOrder = (android.widget.Button) bindings[47];
        this.btnProgress = (android.widget.Button) bindings[51];
        this.btnSelectRecurrences = (android.widget.Button) bindings[61];
        this.fullImageView = (android.widget.FrameLayout) bindings[11];
        this.hLine = (android.view.View) bindings[36];
        this.imageView = (fr.elrilor.kliner.view.GaleenCustomShapedImageView) bindings[12];
        this.ivBottomButton = (android.widget.ImageView) bindings[49];
        this.ivProgressButton = (android.widget.ImageView) bindings[50];
        this.ivRecurrent = (android.widget.ImageView) bindings[35];
        this.ivRecurrentDone = (android.widget.ImageView) bindings[28];
        this.ivCardBrand = (android.widget.ImageView) bindings[5];
        // Views in slots 0 to 7 are the root or receive mission values, so their tag is cleared
        // after lookup; views reached only by id keep theirs.
        this.ivCardBrand.setTag(null);
        this.llArtisanAvatar = (android.widget.LinearLayout) bindings[10];
        this.llArtisanData = (android.widget.LinearLayout) bindings[21];
        this.llCardInUse = (android.widget.LinearLayout) bindings[38];
        this.llMissionData = (android.widget.LinearLayout) bindings[31];
        this.llMissionExtra = (android.widget.LinearLayout) bindings[62];
        this.llMissionHours = (android.widget.LinearLayout) bindings[32];
        this.llRateData = (android.widget.LinearLayout) bindings[40];
        this.llRateHeader = (android.widget.LinearLayout) bindings[24];
        this.llRateHours = (android.widget.LinearLayout) bindings[25];
        this.llSelectRecurrences = (android.widget.LinearLayout) bindings[53];
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.rowFri = (fr.elrilor.kliner.view.RecurrenceRow) bindings[58];
        this.rowMon = (fr.elrilor.kliner.view.RecurrenceRow) bindings[54];
        this.rowSat = (fr.elrilor.kliner.view.RecurrenceRow) bindings[59];
        this.rowSun = (fr.elrilor.kliner.view.RecurrenceRow) bindings[60];
        this.rowThu = (fr.elrilor.kliner.view.RecurrenceRow) bindings[57];
        this.rowTue = (fr.elrilor.kliner.view.RecurrenceRow) bindings[55];
        this.rowWed = (fr.elrilor.kliner.view.RecurrenceRow) bindings[56];
        this.rlProgressButton = (android.widget.RelativeLayout) bindings[48];
        this.star1 = (android.widget.ImageView) bindings[15];
        this.star1b = (android.widget.ImageView) bindings[42];
        this.star2 = (android.widget.ImageView) bindings[16];
        this.star2b = (android.widget.ImageView) bindings[43];
        this.star3 = (android.widget.ImageView) bindings[17];
        this.star3b = (android.widget.ImageView) bindings[44];
        this.star4 = (android.widget.ImageView) bindings[18];
        this.star4b = (android.widget.ImageView) bindings[45];
        this.star5 = (android.widget.ImageView) bindings[19];
        this.star5b = (android.widget.ImageView) bindings[46];
        this.starsLL = (android.widget.LinearLayout) bindings[14];
        this.starsLLBig = (android.widget.LinearLayout) bindings[41];
        this.tvAddress = (android.widget.TextView) bindings[4];
        this.tvAddress.setTag(null);
        this.tvAddressLb = (android.widget.TextView) bindings[37];
        this.tvArtisanName = (android.widget.TextView) bindings[2];
        this.tvArtisanName.setTag(null);
        this.tvArtisanRating = (android.widget.TextView) bindings[20];
        this.tvCancelCharge = (android.widget.TextView) bindings[52];
        this.tvCardLb = (android.widget.TextView) bindings[39];
        this.tvHoursCleaning = (android.widget.TextView) bindings[33];
        this.tvHoursCleaningDone = (android.widget.TextView) bindings[26];
        this.tvHoursIroning = (android.widget.TextView) bindings[34];
        this.tvHoursIroningDone = (android.widget.TextView) bindings[27];
        this.tvFinalPrice = (android.widget.TextView) bindings[3];
        this.tvFinalPrice.setTag(null);
        this.tvCardName = (android.widget.TextView) bindings[6];
        this.tvCardName.setTag(null);
        this.tvNote = (android.widget.TextView) bindings[13];
        this.tvCardNumber = (android.widget.TextView) bindings[7];
        this.tvCardNumber.setTag(null);
        this.tvPrice = (android.widget.TextView) bindings[29];
        this.tvRateTitle = (android.widget.TextView) bindings[9];
        this.tvTimeLeft = (android.widget.TextView) bindings[23];
        this.tvTimeLeftLabel = (android.widget.TextView) bindings[22];
        // Associates the root view with this binding before invalidateAll queues the first pass.
        setRootTag(root);
        invalidateAll();
    }

    // Binds an inflated view after checking that it carries this layout's tag.
    public static MissionDetailBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The expected tag names the activity_mission_detail layout; a mismatched or missing tag
        // throws a RuntimeException rather than binding the wrong view tree.
        if (!"layout/activity_mission_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MissionDetailBinding(bindingComponent, view);
    }

    /**
     * Reports pending work: true while any dirty bit is set. It reads under the same lock that the
     * setters and executeBindings() use.
     */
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
     * Replaces any pending bits with 0x4 only. The 0x7 and 0x6 masks in executeBindings() both
     * include it, so every bound view is rewritten.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 4;
        }
        requestRebind();
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only BR.mission is handled; a non-Mission value fails the cast and any other id returns
        // false so the caller knows nothing was stored.
        switch(variableId) {
            case BR.mission :
                setMission((Mission) variable);
                return true;
        }
        return false;
    }
    /**
     * The mission itself is not registered for notifications, so edits inside it appear only after
     * another setMission or invalidateAll. Bit 0x2 lies in both the 0x7 and 0x6 masks, so a new
     * mission recomputes every bound view.
     */
    public void setMission(Mission Mission) {
        this.mMission = Mission;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }
    /**
     * Returns whatever setMission last stored, which may be null.
     */
    public Mission getMission() {
        return mMission;
    }
    /**
     * Handles notices from the card held in slot 0. Only BR._all sets bit 0x1; since 0x1 is in the
     * 0x7 mask but not in 0x6, the next pass rewrites the brand icon, card name and masked number
     * and leaves address, artisan name and price untouched.
     */
    private boolean onChangeCreditCard(Card localFieldObj, int fieldId) {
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
        // Slot 0 is the only one in use, so any other id returns false.
        switch (localFieldId) {
        case 0 :
            return onChangeCreditCard((fr.elrilor.kliner.model.Card) obj, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing under one lock keeps any bit set during this pass for the next
            // one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        java.lang.String creditCardBrand = null;
        android.graphics.drawable.Drawable brandDrawable = null;
        java.lang.String firstName = null;
        double priceTimes100 = 0.0;
        // mMission is read once, so the whole pass works on one mission even if setMission runs
        // meanwhile; that call sets bit 0x2 and requests another pass.
        fr.elrilor.kliner.model.Mission mission = mMission;
        int priceHasCents = 0;
        java.lang.String priceFormattedFinal = null;
        java.lang.String address = null;
        java.lang.String creditCardName = null;
        java.lang.String addressPostalCode = null;
        fr.elrilor.kliner.model.Card missionCreditCard = null;
        double price = 0.0;
        java.lang.String maskedCardNumber = null;
        java.lang.String addressCity = null;
        boolean isBrandVisa = false;
        fr.elrilor.kliner.model.Artisan missionArtisan = null;
        java.lang.String priceFormatted = null;
        fr.elrilor.kliner.model.Address missionAddress = null;
        java.lang.String creditCardNumberLast4 = null;
        java.lang.String priceText = null;

        // Any of bits 0x1, 0x2 or 0x4 sends the pass through the card: a change inside the card, a
        // new mission or an invalidateAll.
        if ((dirtyFlags & 0x7L) != 0) {

                if (mission != null) {
                    // read Mission.creditCard
                    missionCreditCard = mission.getCreditCard();
                }
                // Registering on every card pass makes slot 0 follow the mission's current card,
                // so after a new mission the card it holds is the one whose notices set bit 0x1.
                updateRegistration(0, missionCreditCard);

                // With no mission or no card, brand, last4 and name stay null. The brand is then
                // compared with the literal "visa" using case-sensitive equals, so "visa" selects
                // the visa drawable and every other value, null included, selects the mastercard
                // drawable; the number shown is "**** " followed by last4.
                if (missionCreditCard != null) {
                    // read card.brand
                    creditCardBrand = missionCreditCard.getBrand();
                    // read card.last4
                    creditCardNumberLast4 = missionCreditCard.getLast4();
                    // read card.name
                    creditCardName = missionCreditCard.getName();
                }

                // read "visa".equals(card.brand)
                isBrandVisa = "visa".equals(creditCardBrand);
                // read "**** " + card.last4
                maskedCardNumber = "**** " + creditCardNumberLast4;
            if((dirtyFlags & 0x7L) != 0) {
                if(isBrandVisa) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }

                // read isBrandVisa ? @drawable/visa : @drawable/mastercard
                brandDrawable = isBrandVisa ? getDrawableFromResource(this.ivCardBrand, R.drawable.visa) : getDrawableFromResource(this.ivCardBrand, R.drawable.mastercard);
        }
        // Only bits 0x2 and 0x4 reach this block, so a change inside the card alone skips
        // rereading price, artisan and address.
        if ((dirtyFlags & 0x6L) != 0) {

                // A null mission leaves price at 0.0; 0.0 times 100 is 0 and 0 % 100 is 0, so no
                // cents are found and the rounded format is used with 0.
                if (mission != null) {
                    // read Mission.price
                    price = mission.getPrice();
                    // read Mission.artisan
                    missionArtisan = mission.getArtisan();
                    // read Mission.address
                    missionAddress = mission.getAddress();
                }

                // read Mission.price * 100
                priceTimes100 = (price) * (100);
                // A null artisan leaves the first name null, and setText(null) then empties
                // tvArtisanName.
                if (missionArtisan != null) {
                    // read Mission.artisan.firstname
                    firstName = missionArtisan.getFirstname();
                }
                // The address line is assembled as street, a comma and space, postal code, a
                // space, then city, so street S, code P and city C give "S, P C".
                if (missionAddress != null) {
                    // read Mission.address.postal_code
                    addressPostalCode = missionAddress.getPostal_code();
                    // read Mission.address.city
                    addressCity = missionAddress.getCity();
                    // read Mission.address.street
                    address = missionAddress.getStreet();
                }

                // read ((Mission.price * 100) % 100) != 0
                priceHasCents = (((priceTimes100) % (100)) != (0)) ? 1 : 0;
                // read Mission.address.street + ", "
                address = (address) + (", ");
            // priceHasCents is 1 when the price has a cents part once scaled by 100. For 12.5:
            // 1250.0 % 100 = 50, so it is 1. For 12.0: 1200.0 % 100 = 0, so it is 0. The value selects
            // bit 0x40 or 0x20, which decides which format string is built below.
            if((dirtyFlags & 0x6L) != 0) {
                if(priceHasCents != 0) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }

                // read (Mission.address.street + ", ") + (Mission.address.postal_code)
                address = (address) + (addressPostalCode);
                // read ((Mission.address.street + ", ") + (Mission.address.postal_code)) + " "
                address = (address) + (" ");
                // read (((Mission.address.street + ", ") + (Mission.address.postal_code)) + " ") + (Mission.address.city)
                address = (address) + (addressCity);
        }

            // Built only when no cents were found; the cast to int drops a fractional part that is
            // zero here, so 12.0 is passed to final_price_rounded as 12.
            if ((dirtyFlags & 0x20L) != 0) {
                // read @string/final_price_rounded
                priceFormatted = getRoot().getResources().getString(R.string.final_price_rounded, (int) price);
            }
            // Built only when the price has cents and receives the double itself, so 12.5 reaches
            // final_price unchanged and that format string decides how it prints.
            if ((dirtyFlags & 0x40L) != 0) {
                // read @string/final_price
                priceFormattedFinal = getRoot().getResources().getString(R.string.final_price, price);
            }
        // Only one of the two strings was built above, and priceHasCents picks that one. The other
        // is still null.
        if ((dirtyFlags & 0x6L) != 0) {
                // read ((Mission.price * 100) % 100) != 0 ? @string/final_price : @string/final_price_rounded
                priceText = priceHasCents != 0 ? priceFormattedFinal : priceFormatted;
        }
        // Card views are written under 0x7 and the other three under 0x6 below, matching the masks
        // that guarded their reads, so each group is written only when its values were recomputed.
        if ((dirtyFlags & 0x7L) != 0) {
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.ivCardBrand, brandDrawable);
            this.tvCardName.setText(creditCardName);
            this.tvCardNumber.setText(maskedCardNumber);
        }
        // These three views change only on a new mission or an invalidateAll, never on a notice
        // from the card alone.
        if ((dirtyFlags & 0x6L) != 0) {
            this.tvAddress.setText(address);
            this.tvArtisanName.setText(firstName);
            this.tvFinalPrice.setText(priceText);
        }
    }
}
