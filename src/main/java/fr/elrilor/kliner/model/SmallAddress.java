/*
 * Carries the five location fields of an address plus an id, and converts from Address. id starts
 * at -1 and lacks @Expose, so it stays out of JSON when Gson honors @Expose.
 */
package fr.elrilor.kliner.model;

import com.google.gson.annotations.Expose;

public class SmallAddress {

	public int id = -1;
	@Expose(serialize = true, deserialize = true)
	public String street;
	@Expose(serialize = true, deserialize = true)
	public String city;
	@Expose(serialize = true, deserialize = true)
	public String postal_code;
	@Expose(serialize = true, deserialize = true)
	public double latitude;
	@Expose(serialize = true, deserialize = true)
	public double longitude;


	public SmallAddress() {
		super();
	}


	public SmallAddress(Address address) {
		super();
		this.id = address.getId();
		this.postal_code = address.getPostal_code();
		this.street = address.getStreet();
		this.longitude = address.getLongitude();
		this.latitude = address.getLatitude();
		this.city = address.getCity();
	}


	/**
	 * Requires city and street to be non-null and both coordinates to be nonzero, so a point lying
	 * exactly at latitude 0 fails.
	 */
	public boolean validate(){
		return city!= null && street != null && latitude !=0 && longitude != 0;
	}


}
