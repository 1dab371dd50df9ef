package alma.catalogue.source;

import java.util.Date;
import java.util.Set;

/**
 * The constraints of one catalogue query. Angles are in degrees and frequencies in Hz; an unset
 * numeric constraint is Double.NaN and an unset alias or date is null.
 */
public interface CatalogueQueryConstraints {

	/**
	 * Restricts the query to the given catalogue. With none added, all catalogues are searched.
	 */
	void addCatalogue(int catalogueId);

	void setConeSearch(double ra, double dec, double radius);

	void setFluxConstraints(double fluxMin, double fluxMax);

	void setFrequencyConstraints(double frequencyMin, double frequencyMax);

	/**
	 * @throws IllegalArgumentException
	 *            if the limit is too big.
	 */
	void setMaxSources(int max);

	void setMinTimeSinceLastObservation(double minTime);

	void setObservedBetween(Date start, Date end);

	void setSourceAlias(String alias);

	/**
	 * Returns all constraints to their first state.
	 */
	void reset();

	Set<Integer> getCatalogues();

	double getConeSearchDec();

	double getConeSearchRa();

	double getConeSearchRadius();

	double getFluxConstraintsMax();

	double getFluxConstraintsMin();

	double getFrequencyConstraintsMax();

	double getFrequencyConstraintsMin();

	int getMaxSources();

	Date getObservedBetweenEnd();

	double getMinTimeSinceLastObservation();

	Date getObservedBetweenStart();

	String getSourceAlias();

}
