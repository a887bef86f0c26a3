/*
 * Holds one postal address with coordinates and flags, exchanged as JSON through Gson. When Gson
 * includes only @Expose fields, id, in_covered_area and saved are read from JSON but never written
 * out, and the other fields travel both ways. The SmallAddress constructor, the five-argument
 * constructor and updateAddress all set the same five location fields: city, latitude, longitude,
 * postal_code and street. They leave id, name, type, note and the flags untouched, and
 * SmallAddress has a constructor that converts in the other direction.
 */
package fr.elrilor.kliner.model;

import com.google.gson.annotations.Expose;

public class Address 
{
    @Expose(serialize = true, deserialize = true)
    private String type;

    @Expose(serialize = true, deserialize = true)
    private String note;

    @Expose(serialize = true, deserialize = true)
    private String street;

    @Expose(serialize = true, deserialize = true)
    private String city;



    @Expose(serialize = false, deserialize = true)
    private int id;

    @Expose(serialize = true, deserialize = true)
    private String postal_code;

    @Expose(serialize = true, deserialize = true)
    private double longitude;

    /**
     * Like id and saved, this flag is only filled from incoming JSON.
     */
    @Expose(serialize = false, deserialize = true)
    private boolean in_covered_area;

    @Expose(serialize = true, deserialize = true)
    private double latitude;

    @Expose(serialize = true, deserialize = true)
    private String name;

    @Expose(serialize = true, deserialize = true)
    private boolean main;

    @Expose(serialize = false, deserialize = true)
    private boolean saved;


	public Address() {
		super();
	}


	/**
	 * Copies only city, coordinates, postal code and street. The SmallAddress id is not carried
	 * over, so id stays 0 until it is set or deserialized.
	 */
	public Address(SmallAddress address) {
		super();
		this.city = address.city;
		this.latitude = address.latitude;
		this.longitude = address.longitude;
		this.postal_code = address.postal_code;
		this.street = address.street;
	}


	public Address(String city, double latitude, double longitude, String postal_code, String street) {
		super();
		this.city = city;
		this.latitude = latitude;
		this.longitude = longitude;
		this.postal_code = postal_code;
		this.street = street;
	}


	public String getCity ()
    {
        return city;
    }

    public int getId ()
    {
        return id;
    }

    public boolean getIn_covered_area ()
    {
        return in_covered_area;
    }

    public double getLatitude ()
    {
        return latitude;
    }


    public double getLongitude ()
    {
        return longitude;
    }

    public boolean getMain ()
    {
        return main;
    }

    public String getName ()
    {
        return name;
    }

    public String getNote ()
    {
        return note;
    }

    public String getPostal_code ()
    {
        return postal_code;
    }
    public boolean getSaved ()
    {
        return saved;
    }

    public String getStreet ()
    {
        return street;
    }

    public String getType ()
    {
        return type;
    }


    public void setCity (String city)
    {
        this.city = city;
    }

    public void setId (int id)
    {
        this.id = id;
    }

    public void setIn_covered_area (boolean in_covered_area)
    {
        this.in_covered_area = in_covered_area;
    }

    public void setLatitude (double latitude)
    {
        this.latitude = latitude;
    }


    public void setLongitude (double longitude)
    {
        this.longitude = longitude;
    }

    public void setMain (boolean main)
    {
        this.main = main;
    }

    public void setName (String name)
    {
        this.name = name;
    }

    public void setNote (String note)
    {
        this.note = note;
    }

    public void setPostal_code (String postal_code)
    {
        this.postal_code = postal_code;
    }

    public void setSaved (boolean saved)
    {
        this.saved = saved;
    }

    public void setStreet (String street)
    {
        this.street = street;
    }

    public void setType (String type)
    {
        this.type = type;
    }



    /**
     * Replaces the location of an existing Address in place. Its id, name, note, type, main and
     * other flags keep their values. A null argument throws NullPointerException on the first
     * field read.
     */
    public void updateAddress(SmallAddress address){
		this.city = address.city;
		this.latitude = address.latitude;
		this.longitude = address.longitude;
		this.postal_code = address.postal_code;
		this.street = address.street;
    	
    }
    @Override
    public String toString()
    {
        // The label reads ClassPojo rather than the class name. All twelve fields are printed,
        // including those that Gson never serializes.
        return "ClassPojo [id = "+id+", in_covered_area = "+in_covered_area+", postal_code = "+postal_code+", street = "+street+", name = "+name+", saved = "+saved+", longitude = "+longitude+", latitude = "+latitude+", type = "+type+", note = "+note+", main = "+main+", city = "+city+"]";
    }

}
