package alma.catalogue.source;

/**
 * A flux measured over a frequency range, the frequencies in Hz.
 */
public interface SourceBrightness {

	double getFlux();

	double getFrequencyMin();

	double getFrequencyMax();

}
