/*
 * Runs XMLRPCCatalogueQueryEngine against the XML-RPC server from the stubs package on a free
 * loopback port. Unlike the Plone case, a frequency range equal to one band gives one entry per
 * measurement and positions come back exact. A limit of 0 makes submit throw
 * IllegalArgumentException.
 */
package alma.catalogue.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.CatalogueServiceStub;
import stubs.StubData;

/**
 * The XML-RPC engine against the XML-RPC stand-in.
 */
public class XMLRPCCatalogueQueryEngineTest {

	private static CatalogueServiceStub stub;
	private static XMLRPCCatalogueQueryEngine engine;

	@BeforeClass
	public static void start() throws Exception {
		stub = new CatalogueServiceStub(0);
		engine = new XMLRPCCatalogueQueryEngine("http://localhost:" + stub.getPort());
	}

	@AfterClass
	public static void stop() {
		stub.stop();
	}

	@Test
	public void listCataloguesReturnsEveryCatalogue() throws Exception {
		assertEquals(new StubData().catalogues, engine.listCatalogues());
	}

	@Test
	public void submitOfExactlyOneBandGivesOneEntryPerMeasurement() {
		CatalogueQueryConstraintsImpl query = new CatalogueQueryConstraintsImpl();
		// The server filters a box, not a cone: M87's Dec is 10.34 degrees from 2.0524, within the
		// 11 degree half-width.
		query.setConeSearch(187.2779, 2.0524, 11.0);
		// The range equals band 3's limits exactly, so each source has at most one measurement in
		// it.
		query.setFrequencyConstraints(8.4e10, 1.16e11);
		List<CatalogueEntry> entries = engine.submit(query);
		Map<Integer, CatalogueEntry> found = new HashMap<Integer, CatalogueEntry>();
		for (CatalogueEntry entry : entries) {
			found.put(entry.getSubsourceId(), entry);
		}
		// 3C273 and M87 are measured in bands 3 and 6, 3C279 in 3 and 7: one entry each in band 3.
		// Cen A (4) lies outside the box.
		assertEquals(3, entries.size());
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3)), found.keySet());
		CatalogueEntry m87 = found.get(3);
		assertEquals(2, m87.getContainingCatalogueId());
		assertEquals(Arrays.asList("M87", "3C274", "Virgo A"), m87.getAliases());
		assertEquals(Arrays.asList(new SourceBrightnessImpl(2.1, 8.4e10, 1.16e11)), m87.getBrightnesses());
		// Delta 0.0 is possible because the position travels as a number, not as rounded text.
		assertEquals(187.7059, m87.getIcrsRa(), 0.0);
		assertEquals(12.3911, m87.getIcrsDec(), 0.0);
		assertEquals(-5.7893, found.get(2).getIcrsDec(), 0.0);
	}

	@Test
	public void limitOutsideOneTo500IsRefused() {
		CatalogueQueryConstraintsImpl query = new CatalogueQueryConstraintsImpl();
		// setMaxSources accepts 0; the refusal only comes from submit.
		query.setMaxSources(0);
		try {
			engine.submit(query);
			fail("limit 0 accepted");
		} catch (IllegalArgumentException e) {
			// expected
		}
	}

}
