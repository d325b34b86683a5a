/*
 * Checks that Time.add carries: 59 plus 2 seconds reads 00:01:01, 3600 more adds an hour, and
 * 58:59 more reaches 02:00:00.
 */
package Dating;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeTest{

	@Test
	public void addCarriesSecondsIntoMinutesAndHours(){
		Time time = new Time(0, 0, 59);
		time.add(0, 0, 2);
		assertEquals("00:01:01", time.asString());
		time.add(0, 0, 3600);
		assertEquals("01:01:01", time.asString());
		time.add(0, 58, 59);
		assertEquals("02:00:00", time.asString());
	}

}
