/*
 * Extends the profile with a password that is only sent, an avatar that is only received, and its
 * own local image path.
 */
package fr.elrilor.kliner.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User extends SmallUser implements Serializable {

    /**
     * Written to JSON as plain_password but never read back from a response.
     */
    @Expose(serialize = true, deserialize = false)
    @SerializedName("plain_password")
    private String password;
    @Expose(serialize = false, deserialize = true)
    private String avatar;
    /**
     * Separate from the parent's field of the same name, and the overridden accessors below read
     * and write only this one.
     */
    private String localImageFilePath;
    private final static long serialVersionUID = 1L;

    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getLocalImageFilePath() {
        return localImageFilePath;
    }

    public String getPassword() {
        return password;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public void setLocalImageFilePath(String localImageFilePath) {
        this.localImageFilePath = localImageFilePath;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
