/*
 * Bean for one day of a weekly recurrence. Only day and startAt have accessors.
 */
package fr.elrilor.kliner.model;

/**
 * One weekly day of a recurrent cleaning. day is the lowercase English key ("monday") and startAt
 * the "H:mm" start the API reads; time is only the display form ("9h05") and travels with the
 * object when Gson carries it between screens.
 */
public class Recurrence {

	private String day;
	private String startAt;
	/**
	 * A public field with no accessor. Nothing in this class keeps it in step with startAt.
	 */
	public String time;

	public Recurrence() {
		super();
	}

	public String getDay() {
		return day;
	}

	public String getStartAt() {
		return startAt;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public void setStartAt(String startAt) {
		this.startAt = startAt;
	}
}
