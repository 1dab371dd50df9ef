package alma.catalogue.source;

import java.util.Formatter;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Converts between degrees and the colon-separated sexagesimal strings. NaN and null pass through
 * as no value.
 */
class Convert {

	/**
	 * Converts a R.A. value in degrees to sexagesimal in format hh:mm:ss.fff.
	 * 
	 * @param degrees
	 *           a value in the range of 0-360 degrees.
	 * @return the sexagesimal value or <code>null</code> if <code>Double.NaN</code> is passed in.
	 * @throws IllegalArgumentException
	 *            if the value is out of range.
	 */
	public static String raDegreesToSexagesimal(double degrees) {
		String ret = null;
		if (!Double.isNaN(degrees)) {
			if (degrees < 0.0) {
				throw new IllegalArgumentException("Expected a positiv value, got: " + degrees);
			} else if (degrees > 360.0) {
				throw new IllegalArgumentException("Value must be less than or equal 360, got: " + degrees);
			}
			// The range check has already run, so only 360 itself changes: it becomes 0 and prints
			// as 00:00:00.000.
			degrees = degrees % 360.0;
			// There are 15 degrees per hour. For example, 187.5 gives 12.5 hours, then 30 minutes
			// and 0 seconds: "12:30:00.000".
			double hoursDouble = degrees / 15.0;
			int hours = (int) Math.floor(hoursDouble);
			hoursDouble = (hoursDouble - hours) * 60.0;
			int minutes = (int) Math.floor(hoursDouble);
			double seconds = (hoursDouble - minutes) * 60.0;
			Formatter formatter = new Formatter(new StringBuilder(), Locale.US);
			// %06.3f pads the seconds to two integer digits, and Locale.US keeps '.' as the
			// decimal separator.
			formatter.format("%02d:%02d:%06.3f", hours, minutes, seconds);
			ret = formatter.toString();
		}
		return ret;
	}

	/**
	 * Converts a R.A. sexagesimal value in the format <code>hh:mm:ss.fff</code> to degrees.
	 * 
	 * @param sexagesimal
	 *           a value in the format <code>hh:mm:ss.fff</code>.
	 * @return the degrees or <code>Double.NaN</code> if <code>null</code> is passed in.
	 * @throws IllegalArgumentException
	 *            if the value does not match the format or contains negative values.
	 * @throws NumberFormatException
	 *            if a part of the string is not a parsable number.
	 */
	public static double sexagesimalToRaDegrees(String sexagesimal) {
		double ret = Double.NaN;
		if (sexagesimal != null) {
			// "0:0:0" is the shortest accepted form, at five characters.
			if (sexagesimal.length() < 5) {
				throw new IllegalArgumentException("Value to short: " + sexagesimal);
			}
			StringTokenizer tokenizer = new StringTokenizer(sexagesimal, ":");
			if (tokenizer.countTokens() != 3) {
				throw new IllegalArgumentException("Expected <int>:<int>:<double>, got: " + sexagesimal);
			}
			// Hours and minutes must be whole numbers; only the seconds may carry a fraction.
			double hours = Integer.parseInt(tokenizer.nextToken()); // If the value contains # a NumberFormatExeption will
																					// be thorwhn
			double minutes = Integer.parseInt(tokenizer.nextToken()); // If the value contains # a NumberFormatExeption will
																						// be thorwhn
			double seconds = Double.parseDouble(tokenizer.nextToken());
			if (hours < 0 || minutes < 0 || seconds < 0) {
				throw new IllegalArgumentException("Values can not be less than 0, got: " + sexagesimal);
			}

			ret = (hours + (minutes / 60.0) + (seconds / 3600.0));
			// For example, "12:30:00" gives 12.5 hours, times 15 is 187.5 degrees. "24:00:00"
			// wraps to 0.
			ret = ret * 15.0 % 360.0;
		}
		return ret;
	}

	/**
	 * Converts a DEC value in degrees to sexagesimal in format (<code>+</code>|<code>-</code>)dd:mm:ss.fff.
	 * 
	 * @param degrees
	 *           a value in range of -90.0 - 90.0.
	 * @return the sexagesimal value or <code>null</code> if <code>Double.NaN</code> is passed in.
	 * @throws IllegalArgumentException
	 *            if the value is out of range.
	 */
	public static String decDegreesToSexagesimal(double degrees) {
		String ret = null;
		if (!Double.isNaN(degrees)) {
			if (degrees < -90.0) {
				throw new IllegalArgumentException("Value must be greater than or equal -90, got: " + degrees);
			} else if (degrees > 90.0) {
				throw new IllegalArgumentException("Value must be less than or equal 90, got: " + degrees);
			}
			// The sign is always printed, also for zero.
			char sign = '+';
			if (degrees < 0.0) {
				sign = '-';
			}

			// The value is already within ±90, so the modulo leaves it unchanged and abs drops the
			// sign kept above. For example, -12.25 gives "-12:15:00.000".
			degrees = Math.abs(degrees % 360.0);
			int wholeDegrees = (int) Math.floor(degrees);
			degrees = (degrees - wholeDegrees) * 60.0;
			int minutes = (int) Math.floor(degrees);
			double seconds = (degrees - minutes) * 60.0;
			Formatter formatter = new Formatter(new StringBuilder(), Locale.US);
			formatter.format("%c%02d:%02d:%06.3f", sign, wholeDegrees, minutes, seconds);
			ret = formatter.toString();
		}
		return ret;
	}

	/**
	 * Converts a DEC sexagesimal value in the format <code>[sign]dd:mm:ss.fff</code>, where sign can be
	 * <code>+</code> or <code>-</code>, to degrees.
	 * 
	 * @param sexagesimal
	 *           a value in the format <code>[sign]dd:mm:ss.fff</code> where sign can be <code>+</code> or <code>-</code>.
	 * @return the degrees or <code>Double.NaN</code> if <code>null</code> is passed in.
	 * @throws IllegalArgumentException
	 *            if the value does not match the format or contains negative values.
	 * @throws NumberFormatException
	 *            if a part of the string is not a parsable number.
	 */
	public static double sexagesimalToDecDegrees(String sexagesimal) {
		double ret = Double.NaN;
		if (sexagesimal != null) {
			// "+0:0:0" is the shortest accepted form, at six characters, because the sign is
			// mandatory.
			if (sexagesimal.length() < 6) {
				throw new IllegalArgumentException("Value to short: " + sexagesimal);
			}
			char sign = sexagesimal.charAt(0);
			if (sign != '-' && sign != '+') {
				throw new IllegalArgumentException("Expected sign (+ or -) on first position, got: " + sign);
			}
			// The sign is cut off before splitting, so it is not parsed into the degrees field.
			StringTokenizer tokenizer = new StringTokenizer(sexagesimal.substring(1), ":");
			if (tokenizer.countTokens() != 3) {
				throw new IllegalArgumentException("Expected [+-]<int>:<int>:<double>, got: " + sexagesimal);
			}
			double degrees = Integer.parseInt(tokenizer.nextToken()); // If the value contains # a NumberFormatExeption will
																					// be thorwhn
			double minutes = Integer.parseInt(tokenizer.nextToken()); // If the value contains # a NumberFormatExeption will
																						// be thorwhn
			double seconds = Double.parseDouble(tokenizer.nextToken());
			if (degrees < 0 || minutes < 0 || seconds < 0) {
				throw new IllegalArgumentException("Values can not be less than 0, got: " + sexagesimal);
			}

			// For example, "-12:15:00" gives 12.25 here and -12.25 once the sign is applied below.
			ret = (degrees + (minutes / 60.0) + (seconds / 3600.0)) % 360.0;
			// Only apply the sign to non-zero values to avoid a negative zero
			if (ret < 0.0 || ret > 0.0) {
				ret = ret * (sign == '+' ? 1.0 : -1.0);
			}
		}
		return ret;
	}

}
