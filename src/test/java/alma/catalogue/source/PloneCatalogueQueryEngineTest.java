/*
 * Runs PloneCatalogueQueryEngine against a local HTTP server from the stubs package, started once
 * for the class on a free port. It checks the catalogue listing and that submit merges CSV rows
 * into one entry per source with all aliases and brightnesses. It also checks the exact query
 * string for empty and full constraints, and that a server with nothing listening gives
 * IllegalArgumentException.
 */
package alma.catalogue.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.PloneSiteStub;
import stubs.StubData;

/**
 * The Plone engine against the Plone stand-in.
 */
public class PloneCatalogueQueryEngineTest {

	private static PloneSiteStub stub;
	private static PloneCatalogueQueryEngine engine;

	@BeforeClass
	public static void start() throws Exception {
		stub = new PloneSiteStub(0);
		// The "/site" base path works because the server matches only the ending of the request
		// path.
		engine = new PloneCatalogueQueryEngine("http://localhost:" + stub.getPort() + "/site");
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
	public void submitMergesRowsIntoOneEntryPerSource() {
		CatalogueQueryConstraintsImpl query = new CatalogueQueryConstraintsImpl();
		// The 11 degree radius takes in M87: its Dec of 12.3911 lies 10.34 degrees from 2.0524 and
		// its RA is close, so the distance is about 10.35 degrees.
		query.setConeSearch(187.2779, 2.0524, 11.0);
		// 80 to 280 GHz holds both band 3 (84–116 GHz) and M87's 211–275 GHz band.
		query.setFrequencyConstraints(8.0e10, 2.8e11);
		// Keyed by subsource id, so the checks do not depend on the order of the returned entries.
		Map<Integer, CatalogueEntry> found = new HashMap<Integer, CatalogueEntry>();
		for (CatalogueEntry entry : engine.submit(query)) {
			found.put(entry.getSubsourceId(), entry);
		}
		// Cen A (4), J1924-2914 (6) and the Crab (5) lie outside the cone.
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3)), found.keySet());
		CatalogueEntry m87 = found.get(3);
		assertEquals(2, m87.getContainingCatalogueId());
		assertEquals(Arrays.asList("M87", "3C274", "Virgo A"), m87.getAliases());
		assertEquals(Arrays.asList(new SourceBrightnessImpl(2.1, 8.4e10, 1.16e11), new SourceBrightnessImpl(1.5, 2.11e11, 2.75e11)),
				m87.getBrightnesses());
		// The position comes back as hh:mm:ss.fff text, so it is compared within a tolerance, not
		// exactly.
		assertEquals(187.7059, m87.getIcrsRa(), 1e-3);
		assertEquals(12.3911, m87.getIcrsDec(), 1e-3);
		// 3C279 has a negative Dec, and its band 7 lies outside the frequency range.
		CatalogueEntry c279 = found.get(2);
		assertEquals(194.0465, c279.getIcrsRa(), 1e-3);
		assertEquals(-5.7893, c279.getIcrsDec(), 1e-3);
		assertEquals(Arrays.asList(new SourceBrightnessImpl(12.0, 8.4e10, 1.16e11)), c279.getBrightnesses());
	}

	@Test
	public void buildURLQueryWritesEveryParameter() {
		// Fixed parameters are written even when empty. For a fresh query the radius is written as
		// 1.0 and the limit as 100.
		String prefix = "http://x/@@sourcecatalogue?catalogue-empty-marker=&id=&actions.csv=CSV&validStart=&validEnd=";
		PloneCatalogueQueryEngine plone = new PloneCatalogueQueryEngine("http://x");
		CatalogueQueryConstraintsImpl query = new CatalogueQueryConstraintsImpl();
		assertEquals(prefix + "&searchCentre=&searchRadius=1.0&fluxMin=&fluxMax=&frequencyMin=&frequencyMax=&limit=100&alias=",
				plone.buildURLQuery(query));
		query.addCatalogue(2);
		query.setConeSearch(187.5, -12.25, 0.5);
		query.setFluxConstraints(0.1, 2.0);
		query.setFrequencyConstraints(8.4e7, 1.16e8);
		query.setMaxSources(20);
		query.setSourceAlias("3C 273");
		// 187.5 and -12.25 become 12:30:00.000 and -12:15:00.000, joined with no separator. 8.4e7
		// Hz is written as 84.000000, so frequencies go out in MHz. The catalogue appears as both
		// catalogue.to and catalogue, and the alias space is form-encoded as '+'.
		assertEquals(prefix + "&catalogue.to=2&catalogue=2&searchCentre=12:30:00.000-12:15:00.000&searchRadius=0.500000"
				+ "&fluxMin=0.100000&fluxMax=2.000000&frequencyMin=84.000000&frequencyMax=116.000000&limit=20&alias=3C+273",
				plone.buildURLQuery(query));
	}

	@Test
	public void serverThatDoesNotAnswerIsRefused() throws Exception {
		int port;
		// The port is found free and then closed again, so nothing listens there when the engine
		// connects.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		try {
			new PloneCatalogueQueryEngine("http://localhost:" + port).listCatalogues();
			fail("no error");
		} catch (IllegalArgumentException e) {
			// expected
		}
	}

}
