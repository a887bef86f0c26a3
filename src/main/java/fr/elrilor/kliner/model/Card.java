/*
 * Holds a payment card as entered in registration forms and as returned in JSON. Both updateObject
 * overloads read a form binding's checkbox and text inputs, strip spaces from the number and split
 * the date text into expiration_month and expiration_year. prepareDate builds date back from those
 * two parts. When Gson honors @Expose, cvc and number are only written out, brand, last4 and id
 * are only read in, and date is never serialized in either direction.
 */
package fr.elrilor.kliner.model;

import android.databinding.BaseObservable;

import com.google.gson.annotations.Expose;

import fr.elrilor.kliner.FragmentRegister2Binding;
import fr.elrilor.kliner.FragmentRegisterCardBinding;

public class Card extends BaseObservable {
    @Expose(serialize = false, deserialize = true)
    private String brand;
    @Expose(serialize = false, deserialize = true)
    private String last4;
    @Expose(serialize = true, deserialize = true)
    private String expiration_month;
    @Expose(serialize = true, deserialize = true)
    private String expiration_year;
    @Expose(serialize = true, deserialize = false)
    private String cvc;
    @Expose(serialize = true, deserialize = false)
    private String number;
    @Expose(serialize = false, deserialize = false)
    private String date;
    @Expose(serialize = true, deserialize = true)
    private boolean main;
    @Expose(serialize = true, deserialize = true)
    private String name;
    @Expose(serialize = false, deserialize = true)
    private int id;

    public Card() {
    }

    /**
     * Copies only the id from the other card. Every other field stays null or false.
     */
    public Card(Card card) {
        this.id = card.getId();
    }

    public Card(String cvc, String date, boolean main, String name, String number) {
        this.cvc = cvc;
        this.date = date;
        this.main = main;
        this.name = name;
        this.number = number;
    }

    public String getBrand() {
        return brand;
    }

    public String getCvc() {
        return cvc;
    }

    public String getDate() {
        return date;
    }

    public String getExpiration_month() {
        return expiration_month;
    }

    public String getExpiration_year() {
        return expiration_year;
    }

    public int getId() {
        return id;
    }

    public String getLast4() {
        return last4;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public boolean isMain() {
        return main;
    }

    /**
     * Joins the parts with a slash, so month "08" and year "27" give "08/27". A null part appears
     * as the text "null".
     */
    public void prepareDate() {
        date = expiration_month + "/" + expiration_year;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCvc(String cvc) {
        this.cvc = cvc;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setExpiration_month(String expiration_month) {
        this.expiration_month = expiration_month;
    }

    public void setExpiration_year(String expiration_year) {
        this.expiration_year = expiration_year;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Also overwrites number with a masked form: last4 "4242" makes number "**** 4242". This
     * happens only through this setter, not when Gson fills last4 directly.
     */
    public void setLast4(String last4) {
        this.last4 = last4;
        this.number = "**** " + last4;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void updateObject(FragmentRegisterCardBinding binding) {
        this.main = binding.mainCheckBox.isChecked();
        this.name = binding.nameInput.getText().toString();
        // Spaces from formatted entry are dropped, so "4242 4242" becomes "42424242".
        this.number = binding.numberInput.getText().toString().replace(" ", "");
        this.date = binding.dateInput.getText().toString();
        this.cvc = binding.cvcInput.getText().toString();
        // A date of three characters or more is split: "12/25" gives month "12" and year "25". The
        // separator character is skipped without being checked.
        if (this.date != null && this.date.length() > 2) {
            this.expiration_month = this.date.substring(0, 2);
            // For exactly three characters, such as "12/", substring(3) returns an empty year.
            this.expiration_year = this.date.substring(3);
        }

    }

    /**
     * Follows the same steps as the overload above, but reads the inputs of the other registration
     * form's binding.
     */
    public void updateObject(FragmentRegister2Binding binding) {
        this.main = binding.cbMain.isChecked();
        this.name = binding.etName.getText().toString();
        this.number = binding.etCardNumber.getText().toString().replace(" ", "");
        this.date = binding.etDate.getText().toString();
        this.cvc = binding.etCvc.getText().toString();
        if (this.date != null && this.date.length() > 2) {
            this.expiration_month = this.date.substring(0, 2);
            this.expiration_year = this.date.substring(3);
        }

    }
}
