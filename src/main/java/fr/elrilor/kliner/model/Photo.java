/*
 * Holds an id, a name and an image URL string as a serializable value. The fixed serialVersionUID
 * stops Java serialization from deriving a version from the class shape.
 */
package fr.elrilor.kliner.model;

import java.io.Serializable;

public class Photo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;

	private String name;

	private String servingUrlImage;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getServingUrlImage() {
		return servingUrlImage;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setServingUrlImage(String servingUrlImage) {
		this.servingUrlImage = servingUrlImage;
	}
}
