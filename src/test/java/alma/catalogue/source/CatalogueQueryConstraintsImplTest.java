/*
 * Checks two rules of CatalogueQueryConstraintsImpl: reset after every setter matches a newly
 * built object, and setMaxSources accepts 500 but refuses 501 without losing the earlier value.
 */
package alma.catalogue.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;

import org.junit.Test;

/**
 * Composing a query: reset and the source limit.
 */
public class CatalogueQueryConstraintsImplTest {

	@Test
	public void resetLeavesTheStateOfANewObject() {
		CatalogueQueryConstraintsImpl query = new CatalogueQueryConstraintsImpl();
		query.addCatalogue(1);
		query.setConeSearch(10.0, -20.0, 0.5);
		query.setFluxConstraints(0.1, 2.0);
		query.setFrequencyConstraints(8.4e10, 1.16e11);
		query.setMaxSources(7);
		query.setMinTimeSinceLastObservation(1000.0);
		// Both dates are non-null, so the null checks below show that reset cleared them.
		query.setObservedBetween(new Date(0), new Date());
		query.setSourceAlias("3C 273");
		query.reset();
		CatalogueQueryConstraintsImpl fresh = new CatalogueQueryConstraintsImpl();
		assertEquals(fresh.getCatalogues(), query.getCatalogues());
		assertTrue(query.getCatalogues().isEmpty());
		// Unset numeric constraints are NaN, which is never == to itself, so the loop checks isNaN
		// on both sides. The message index names the failing value, for example 3 for the flux
		// minimum.
		double[] expected = { fresh.getConeSearchRa(), fresh.getConeSearchDec(), fresh.getConeSearchRadius(),
				fresh.getFluxConstraintsMin(), fresh.getFluxConstraintsMax(), fresh.getFrequencyConstraintsMin(),
				fresh.getFrequencyConstraintsMax(), fresh.getMinTimeSinceLastObservation() };
		double[] actual = { query.getConeSearchRa(), query.getConeSearchDec(), query.getConeSearchRadius(),
				query.getFluxConstraintsMin(), query.getFluxConstraintsMax(), query.getFrequencyConstraintsMin(),
				query.getFrequencyConstraintsMax(), query.getMinTimeSinceLastObservation() };
		for (int i = 0; i < expected.length; i++) {
			assertTrue("value " + i, Double.isNaN(expected[i]) && Double.isNaN(actual[i]));
		}
		// Compared with a fresh object rather than a number, so the test does not fix the default
		// limit.
		assertEquals(fresh.getMaxSources(), query.getMaxSources());
		assertNull(query.getSourceAlias());
		assertNull(query.getObservedBetweenStart());
		assertNull(query.getObservedBetweenEnd());
	}

	@Test
	public void maxSourcesAbove500IsRefused() {
		CatalogueQueryConstraintsImpl query = new CatalogueQueryConstraintsImpl();
		query.setMaxSources(500);
		try {
			// One above the accepted 500, which must throw IllegalArgumentException.
			query.setMaxSources(501);
			fail("501 accepted");
		} catch (IllegalArgumentException e) {
			// expected
		}
		// The refused call left the limit at the 500 set before it.
		assertEquals(500, query.getMaxSources());
	}

}
