package alma.catalogue.source;

import java.util.List;
import java.util.Map;

/**
 * Searches a source catalogue service. Failures to reach the service surface as
 * IllegalArgumentException.
 */
public interface CatalogueQueryEngine {

	/**
	 * Returns the catalogues the service offers, by id.
	 */
	Map<Integer, String> listCatalogues();

	/**
	 * Returns the entries matching the constraints.
	 */
	List<CatalogueEntry> submit(CatalogueQueryConstraints query);

}
