/*
 * Groups the data a main screen needs: the user, missions split into in-progress and completed
 * lists, saved cards and addresses. Every field starts as a new empty object or list, so the
 * getters return non-null values until a setter stores null. The getters hand out the live lists,
 * so any change a caller makes also changes this object.
 */
package fr.elrilor.kliner.model;

import java.util.ArrayList;

public class MainRes {

	private User user = new User();
	private ArrayList<Mission> missionInProgress = new ArrayList<>();
	private ArrayList<Mission> missionCompleted = new ArrayList<>();
	private ArrayList<Card> credit_cards = new ArrayList<>();
	private ArrayList<Address> addresses = new ArrayList<>();
	
	public ArrayList<Address> getAddresses() {
		return addresses;
	}
	public ArrayList<Card> getCredit_cards() {
		return credit_cards;
	}
	public ArrayList<Mission> getMissionCompleted() {
		return missionCompleted;
	}
	public ArrayList<Mission> getMissionInProgress() {
		return missionInProgress;
	}
	public User getUser() {
		return user;
	}
	public void setAddresses(ArrayList<Address> addresses) {
		this.addresses = addresses;
	}
	public void setCredit_cards(ArrayList<Card> credit_cards) {
		this.credit_cards = credit_cards;
	}
	public void setMissionCompleted(ArrayList<Mission> missionCompleted) {
		this.missionCompleted = missionCompleted;
	}
	public void setMissionInProgress(ArrayList<Mission> missionInProgress) {
		this.missionInProgress = missionInProgress;
	}
	public void setUser(User user) {
		this.user = user;
	}
	
	
}
