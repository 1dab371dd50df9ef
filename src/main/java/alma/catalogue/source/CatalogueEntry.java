package alma.catalogue.source;

import java.util.List;

/**
 * One source found in a catalogue: its position, the catalogue holding it, its aliases and its
 * measured brightnesses.
 */
public interface CatalogueEntry {

	List<String> getAliases();

	List<SourceBrightness> getBrightnesses();

	int getContainingCatalogueId();

	/**
	 * The ICRS declination in degrees.
	 */
	double getIcrsDec();

	/**
	 * The ICRS right ascension in degrees.
	 */
	double getIcrsRa();

	int getSubsourceId();

}
