/*
 * Mutable set of search criteria that a query engine reads back through the getters. Double.NaN
 * marks a numeric constraint as unset and null marks an unset alias; the engines skip or default
 * those parameters. The constructor and reset set the same defaults: no catalogues and a limit of
 * 100. The minimum time since last observation and the observed-between dates are accepted but not
 * stored, so their getters return NaN and null.
 */
package alma.catalogue.source;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class CatalogueQueryConstraintsImpl implements CatalogueQueryConstraints {

	private double dec;
	private Set<Integer> catalogueIds;
	private Integer maxSources;
	private double fluxMin;
	private double fluxMax;
	private String alias;
	private double frequencyMin;
	private double frequencyMax;
	private double radius;
	private double ra;

	public CatalogueQueryConstraintsImpl() {
		// A set, so adding the same catalogue id twice stores it once.
		catalogueIds = new HashSet<Integer>(3);
		ra = Double.NaN;
		dec = Double.NaN;
		radius = Double.NaN;
		fluxMin = Double.NaN;
		fluxMax = Double.NaN;
		frequencyMin = Double.NaN;
		frequencyMax = Double.NaN;
		// Default result limit, restored again by reset.
		maxSources = 100;
		alias = null;
	}
	
	@Override
	public void addCatalogue(int catalogueId) {
		catalogueIds.add(catalogueId);
	}

	@Override
	public void setConeSearch(double ra, double dec, double radius) {
		this.ra = ra;
		this.dec = dec;
		this.radius = radius;
	}

	@Override
	public void setFluxConstraints(double fluxMin, double fluxMax) {
		this.fluxMin = fluxMin;
		this.fluxMax = fluxMax;
	}
	
	@Override
	public void setFrequencyConstraints(double frequencyMin, double frequencyMax) {
		this.frequencyMin = frequencyMin;
		this.frequencyMax = frequencyMax;
	}

	@Override
	public void setMaxSources(int max) {
		// Only the upper bound is checked here, so zero or a negative value is stored. The XML-RPC
		// engine rejects values below 1 when the query is submitted.
		if (max > 500)
			throw new IllegalArgumentException("Can not be bigger than " + 500 + ".");
		this.maxSources = max;
	}

	@Override
	public void setMinTimeSinceLastObservation(double minTime) {
		// Ignored.
	}

	@Override
	public void setObservedBetween(Date start, Date end) {
		// Ignored.
	}

	@Override
	public void setSourceAlias(String alias) {
		this.alias = alias;
	}
	
	@Override
	public void reset() { 
		// Must put back exactly the constructor's defaults so a reused object behaves like a new
		// one.
		catalogueIds.clear();
		ra = Double.NaN;
		dec = Double.NaN;
		radius = Double.NaN;
		fluxMin = Double.NaN;
		fluxMax = Double.NaN;
		frequencyMin = Double.NaN;
		frequencyMax = Double.NaN;
		maxSources = 100;
		alias = null;
	}

	@Override
	public Set<Integer> getCatalogues() {
		// Returns the live set, so callers that add to it change this query.
		return catalogueIds;
	}

	@Override
	public double getConeSearchDec() {
		return this.dec;
	}

	@Override
	public double getConeSearchRa() {
		return this.ra;
	}

	@Override
	public double getConeSearchRadius() {
		return this.radius;
	}

	@Override
	public double getFluxConstraintsMax() {
		return fluxMax;
	}

	@Override
	public double getFluxConstraintsMin() {
		return fluxMin;
	}

	@Override
	public double getFrequencyConstraintsMax() {
		return frequencyMax;
	}

	@Override
	public double getFrequencyConstraintsMin() {
		return frequencyMin;
	}

	@Override
	public int getMaxSources() {
		return this.maxSources;
	}

	@Override
	public Date getObservedBetweenEnd() {
		return null;
	}

	@Override
	public double getMinTimeSinceLastObservation() {
		// Fixed at NaN because the setter stores nothing. The URL builder tests this value with >
		// 0, which is false for NaN.
		return Double.NaN;
	}

	@Override
	public Date getObservedBetweenStart() {
		return null;
	}

	@Override
	public String getSourceAlias() {
		return alias;
	}

}
