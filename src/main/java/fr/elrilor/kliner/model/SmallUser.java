/*
 * Holds a user's profile fields mapped to JSON through Gson annotations, with firstname and
 * lastname as the JSON keys for the name fields. Identity for equals and hashCode is the pair of
 * email and id. updateObject copies the edited name, email and phone from a settings screen
 * binding into the object.
 */
package fr.elrilor.kliner.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import fr.elrilor.kliner.ActivitySettingsBinding;

import java.io.Serializable;

public class SmallUser implements Serializable {

	/**
	 * Read from JSON but never written, so the id is not sent back when the object is serialized.
	 */
	@Expose(serialize = false, deserialize = true)
    private int id;
    @Expose(serialize = true, deserialize = true)
    @SerializedName("firstname")
    private String firstName;
    @Expose(serialize = true, deserialize = true)
    @SerializedName("lastname")
    private String lastName;
    @Expose(serialize = true, deserialize = true)
    private String email;
    @Expose(serialize = true, deserialize = true)
    private String phone;
    @Expose(serialize = true, deserialize = true)
    private int title = 1;
    /**
     * Has no Expose annotation, so it stays out of JSON whenever Gson is set to honour only
     * exposed fields.
     */
    private String localImageFilePath;
    private final static long serialVersionUID = 1L;

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;
        // Requires the exact same class, so a SmallUser never equals a User instance even when
        // email and id match.
        if (getClass() != object.getClass())
            return false;
        SmallUser user = (SmallUser) object;
        // Two null emails count as equal, and then the id decides.
        if (this.email == null) {
            if (user.email != null)
                return false;
        } else if (!this.email.equals(user.email))
            return false;
        return this.id == user.id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLocalImageFilePath() {
        return localImageFilePath;
    }

    public String getPhone() {
        return phone;
    }

    public int getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects hash alike. For a null email and id
        // 5: 31*1+0 = 31, then 31*31+5 = 966.
        int result = 1;
        result = 31 * result + (this.email == null ? 0 : this.email.hashCode());
        result = 31 * result + this.id;
        return result;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLocalImageFilePath(String localImageFilePath) {
        this.localImageFilePath = localImageFilePath;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    /**
     * Copies the four text fields from the settings form, and an empty field becomes an empty
     * string rather than null. The id, title and image path keep their current values.
     */
    public void updateObject(ActivitySettingsBinding binding) {
        this.setFirstName(binding.etFirstName.getText().toString());
        this.setLastName(binding.etLastName.getText().toString());
        this.setEmail(binding.etEmail.getText().toString());
        this.setPhone(binding.etPhone.getText().toString());
    }
}
