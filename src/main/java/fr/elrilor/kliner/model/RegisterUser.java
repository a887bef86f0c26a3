/*
 * Extends User with the data sent at registration: a list of address ids and the cards, which Gson
 * writes under the credit_cards key. setAddresses stores SmallAddress objects in fullAddresses,
 * which is excluded from JSON when Gson honors @Expose. getAddresses returns the separate integer
 * id list instead.
 */
package fr.elrilor.kliner.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RegisterUser extends User{

	@Expose(serialize = true, deserialize = true)
	private ArrayList<Integer> addresses = new ArrayList<>();
	@Expose(serialize = true, deserialize = true)
	@SerializedName("credit_cards")
    public ArrayList<Card> cards = new ArrayList<>();
	@Expose(serialize = false, deserialize = false)
	private ArrayList<SmallAddress> fullAddresses = new ArrayList<>();
	
	
	
	public ArrayList<Integer> getAddresses() {
		return addresses;
	}
	public ArrayList<SmallAddress> getFullAddresses() {
		return fullAddresses;
	}
	public void setAddresses(ArrayList<SmallAddress> addresses) {
		this.fullAddresses = addresses;
	}
	
}
