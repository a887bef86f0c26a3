/*
 * Holds the parent record that a Mission links to: its id, status, recurrent flag, Recurrence list
 * and timestamps kept as plain strings. The recurrences list starts empty, so getRecurrences
 * returns non-null until a setter stores null. It returns the live list, so additions by callers
 * change this object. Unlike Mission.getRecurrent, getRecurrent here may return null.
 */
package fr.elrilor.kliner.model;

import java.util.ArrayList;
import java.util.List;

public class Parent {

	private String canceledAt;
	private String canceledBy;
	private String createdAt;
	private Integer id;
	private List<Recurrence> recurrences = new ArrayList<>();
	private Boolean recurrent;
	private String status;
	private String updatedAt;
	
	public Parent() {
		super();
	}

	public String getCanceledAt() {
		return canceledAt;
	}

	public String getCanceledBy() {
		return canceledBy;
	}
	
	public String getCreatedAt() {
		return createdAt;
	}
	
	public Integer getId() {
		return id;
	}
	
	public List<Recurrence> getRecurrences() {
		return recurrences;
	}
	
	public Boolean getRecurrent() {
		return recurrent;
	}

	public String getStatus() {
		return status;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setCanceledAt(String canceledAt) {
		this.canceledAt = canceledAt;
	}

	public void setCanceledBy(String canceledBy) {
		this.canceledBy = canceledBy;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setRecurrences(List<Recurrence> recurrences) {
		this.recurrences = recurrences;
	}

	public void setRecurrent(Boolean recurrent) {
		this.recurrent = recurrent;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}
	
	
}
