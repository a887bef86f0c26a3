/*
 * Carries one mission with its address, artisan, payment card, parent record and lifecycle
 * timestamps. It is a plain holder: setters store values without checks, and getters return them
 * unchanged, except getRecurrent. Boxed Integer and Boolean fields can be null when absent. The
 * hour counts and price are primitives and default to 0.
 */
package fr.elrilor.kliner.model;

import java.util.Date;

public class Mission {

	private Address address;
	private Integer area;
	private Artisan artisan;
	/**
	 * Timestamps here are java.util.Date, whereas Parent keeps its own timestamps as strings.
	 */
	private Date assignedAt;
	private Date canceledAt;
	/**
	 * Stored as an Integer here, while Parent keeps a canceledBy of its own as a String.
	 */
	private Integer canceledBy;
	/**
	 * Hour counts and price are primitive doubles, so an absent value reads as 0 rather than null.
	 */
	private double cleaningHoursCount;
	private Date createdAt;
	private Card creditCard;
	private Date endedAt;
	private Integer eta;
	private Date expectedArrivalAt;
	private Boolean firstAppointment;
	private Date firstAppointmentAt;
	private Integer id;
	private Date interventionAt;
	private double ironingHoursCount;
	/**
	 * Links to the Parent record, which carries the list of Recurrence entries and its own
	 * recurrent flag.
	 */
	private Parent parent;
	private double price;
	private Integer rate;
	private Boolean recurrent;
	private Date startedAt;
	private String status;
	private String type;
	private Date updatedAt;

	public Mission() {
		super();
	}

	public Address getAddress() {
		return address;
	}

	public Integer getArea() {
		return area;
	}

	public Artisan getArtisan() {
		return artisan;
	}

	public Date getAssignedAt() {
		return assignedAt;
	}

	public Date getCanceledAt() {
		return canceledAt;
	}

	public Integer getCanceledBy() {
		return canceledBy;
	}

	public double getCleaningHoursCount() {
		return cleaningHoursCount;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public Card getCreditCard() {
		return creditCard;
	}

	public Date getEndedAt() {
		return endedAt;
	}

	public Integer getEta() {
		return eta;
	}

	public Date getExpectedArrivalAt() {
		return expectedArrivalAt;
	}

	public Boolean getFirstAppointment() {
		return firstAppointment;
	}

	public Date getFirstAppointmentAt() {
		return firstAppointmentAt;
	}

	public Integer getId() {
		return id;
	}

	public Date getInterventionAt() {
		return interventionAt;
	}

	public double getIroningHoursCount() {
		return ironingHoursCount;
	}

	public Parent getParent() {
		return parent;
	}

	public double getPrice() {
		return price;
	}

	public Integer getRate() {
		return rate;
	}

	/**
	 * Unboxes with a default, so a missing recurrent value reads as false and callers can test it
	 * without a null check. getFirstAppointment has no such default and may return null.
	 */
	public boolean getRecurrent() {
		return recurrent == null ? false : recurrent;
	}

	public Date getStartedAt() {
		return startedAt;
	}

	public String getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public void setArea(Integer area) {
		this.area = area;
	}

	public void setArtisan(Artisan artisan) {
		this.artisan = artisan;
	}

	public void setAssignedAt(Date assignedAt) {
		this.assignedAt = assignedAt;
	}

	public void setCanceledAt(Date canceledAt) {
		this.canceledAt = canceledAt;
	}

	public void setCanceledBy(Integer canceledBy) {
		this.canceledBy = canceledBy;
	}

	public void setCleaningHoursCount(double cleaningHoursCount) {
		this.cleaningHoursCount = cleaningHoursCount;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void setCreditCard(Card creditCard) {
		this.creditCard = creditCard;
	}

	public void setEndedAt(Date endedAt) {
		this.endedAt = endedAt;
	}

	public void setEta(Integer eta) {
		this.eta = eta;
	}

	public void setExpectedArrivalAt(Date expectedArrivalAt) {
		this.expectedArrivalAt = expectedArrivalAt;
	}

	public void setFirstAppointment(Boolean firstAppointment) {
		this.firstAppointment = firstAppointment;
	}

	public void setFirstAppointmentAt(Date firstAppointmentAt) {
		this.firstAppointmentAt = firstAppointmentAt;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setInterventionAt(Date interventionAt) {
		this.interventionAt = interventionAt;
	}

	public void setIroningHoursCount(double ironingHoursCount) {
		this.ironingHoursCount = ironingHoursCount;
	}

	public void setParent(Parent parent) {
		this.parent = parent;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setRate(Integer rate) {
		this.rate = rate;
	}

	/**
	 * Accepts null, which getRecurrent then reports as false.
	 */
	public void setRecurrent(Boolean recurrent) {
		this.recurrent = recurrent;
	}

	public void setStartedAt(Date startedAt) {
		this.startedAt = startedAt;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	
}
