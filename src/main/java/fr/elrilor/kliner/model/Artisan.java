/*
 * Plain bean holding the assigned artisan's avatar, names, phone and rating. Its setters store
 * values without any check.
 */
package fr.elrilor.kliner.model;

/**
 * The artisan assigned to a mission. rating is the average rate, -1 when the server sends null.
 */
public class Artisan {

	private String avatar;
	private String firstname;
	private String lastname;
	private String phone;
	/**
	 * Stays 0.0 until setRating is called. The -1 for a null rating comes from whatever sets it,
	 * not from this class.
	 */
	private double rating;

	public Artisan() {
		super();
	}

	public String getAvatar() {
		return avatar;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public String getPhone() {
		return phone;
	}

	public double getRating() {
		return rating;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}
}
