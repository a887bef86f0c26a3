/*
 * Extends User with the full addresses and cards read back after registration. Gson maps the cards
 * from the credit_cards key.
 */
package fr.elrilor.kliner.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RegisterUserResponse extends User{

	@Expose(serialize = true, deserialize = true)
	public ArrayList<Address> addresses = new ArrayList<>();
	@Expose(serialize = true, deserialize = true)
	@SerializedName("credit_cards")
	public ArrayList<Card> cards = new ArrayList<>();

}
