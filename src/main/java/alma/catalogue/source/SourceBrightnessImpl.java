/*
 * Holds one flux with its frequency range, set once by the constructor since no setters exist.
 * Equality and hashing use all three fields, which lets tests compare lists of brightnesses with
 * assertEquals.
 */
package alma.catalogue.source;

import java.util.Objects;

/**
 * Implementation for a {@link SourceBrightness}. Two brightnesses are equal when their flux and
 * both frequency limits are equal.
 */
public class SourceBrightnessImpl implements SourceBrightness {

	private double flux;
	private double frequencyMin;
	private double frequencyMax;

	public SourceBrightnessImpl(double flux, double frequencyMin, double frequencyMax) {
		super();
		this.flux = flux;
		this.frequencyMin = frequencyMin;
		this.frequencyMax = frequencyMax;
	}

	@Override
	public double getFlux() {
		return flux;
	}

	@Override
	public double getFrequencyMin() {
		return frequencyMin;
	}

	@Override
	public double getFrequencyMax() {
		return frequencyMax;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SourceBrightnessImpl)) {
			return false;
		}
		SourceBrightnessImpl other = (SourceBrightnessImpl) obj;
		// Double.compare makes two NaN values equal and tells 0.0 from -0.0, the same rules
		// Double.hashCode follows inside Objects.hash, so equal objects share a hash code.
		return Double.compare(flux, other.flux) == 0 && Double.compare(frequencyMin, other.frequencyMin) == 0
				&& Double.compare(frequencyMax, other.frequencyMax) == 0;
	}

	@Override
	public int hashCode() {
		return Objects.hash(flux, frequencyMin, frequencyMax);
	}

}
