/*
 * A running time of hours, minutes and seconds; added seconds carry into minutes and hours.
 */
package Dating;

public class Time{
	
	private int hours, minutes, seconds;
	
	public Time(int hours, int minutes, int seconds){
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
	}
	
	public void add(int hours, int minutes, int seconds){
		this.seconds += seconds;
		this.minutes += minutes + this.seconds / 60;
		this.seconds %= 60;
		this.hours += hours + this.minutes / 60;
		this.minutes %= 60;
	}
	
	/**
	 * "HH:MM:SS", two digits each.
	 */
	public String asString(){
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}

}
