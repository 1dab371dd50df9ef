/*
 * Pins the sexagesimal text formats of Convert. RA is written in hours as hh:mm:ss.fff and Dec
 * carries an explicit sign. Round trips must hold within tolerance, and out-of-range angles and
 * malformed strings give IllegalArgumentException.
 */
package alma.catalogue.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The sexagesimal conversions that the Plone engine rests on.
 */
public class ConvertTest {

	@Test
	public void raRoundTrips() {
		// 187.5 degrees divided by 15 is 12.5 hours, that is 12h 30m.
		assertEquals("12:30:00.000", Convert.raDegreesToSexagesimal(187.5));
		assertEquals(187.5, Convert.sexagesimalToRaDegrees("12:30:00.000"), 1e-9);
		assertEquals(83.6331, Convert.sexagesimalToRaDegrees(Convert.raDegreesToSexagesimal(83.6331)), 1e-5);
	}

	@Test
	public void decRoundTripsKeepTheSign() {
		// -12.25 degrees is 12 degrees plus 0.25 × 60 = 15 arcminutes, with the minus sign ahead
		// of the degrees.
		assertEquals("-12:15:00.000", Convert.decDegreesToSexagesimal(-12.25));
		assertEquals(-12.25, Convert.sexagesimalToDecDegrees("-12:15:00.000"), 1e-9);
		// The sign must survive a zero degrees part.
		assertEquals(-0.5, Convert.sexagesimalToDecDegrees(Convert.decDegreesToSexagesimal(-0.5)), 1e-9);
		assertEquals("+00:00:00.000", Convert.decDegreesToSexagesimal(0.0));
		// Boxing makes equals tell -0.0 from 0.0, so "-00:00:00.000" must give a positive zero.
		assertEquals(Double.valueOf(0.0), Double.valueOf(Convert.sexagesimalToDecDegrees("-00:00:00.000")));
	}

	@Test
	public void rejectsInvalidInput() {
		// RA below 0 or above 360 degrees, Dec beyond ±90, strings without seconds, negative
		// minutes, and a Dec with no leading sign.
		Runnable[] invalid = { () -> Convert.raDegreesToSexagesimal(-1.0), () -> Convert.raDegreesToSexagesimal(360.5),
				() -> Convert.decDegreesToSexagesimal(90.5), () -> Convert.decDegreesToSexagesimal(-90.5),
				() -> Convert.sexagesimalToRaDegrees("12:30"), () -> Convert.sexagesimalToRaDegrees("12:-30:00"),
				() -> Convert.sexagesimalToDecDegrees("+12:30"), () -> Convert.sexagesimalToDecDegrees("-12:-15:00"),
				() -> Convert.sexagesimalToDecDegrees("12:15:00.000") };
		for (int i = 0; i < invalid.length; i++) {
			try {
				invalid[i].run();
				fail("accepted input " + i);
			} catch (IllegalArgumentException e) {
				// expected
			}
		}
	}

}
