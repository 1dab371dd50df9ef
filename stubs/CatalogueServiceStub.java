/*
 * Answers XML-RPC calls from StubData on a loopback WebServer: list_bands, list_catalogues and
 * submit; any other method name throws XmlRpcNoSuchHandlerException. Band limits are kept in MHz
 * and sent multiplied by 1e6. submit filters sources by catalogue, case-insensitive name and a box
 * of ra ± radelta and dec ± decdelta, keeps measurements by band id and flux (NaN bounds pass),
 * and stops after max_sources sources.
 */
package stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcNoSuchHandlerException;
import org.apache.xmlrpc.webserver.WebServer;

/**
 * Stand-in for the XML-RPC catalogue service that XMLRPCCatalogueQueryEngine calls (not part of
 * the library): list_bands, list_catalogues and submit on Apache XML-RPC's WebServer, served from
 * stubs/catalogue-data.csv. Start it with the port as argument (default 8098).
 */
public class CatalogueServiceStub implements XmlRpcHandlerMapping {

	private final StubData data;
	private final WebServer server;

	public CatalogueServiceStub(int port) throws IOException {
		data = new StubData();
		server = new WebServer(port, InetAddress.getLoopbackAddress());
		server.getXmlRpcServer().setHandlerMapping(this);
		server.start();
	}

	public int getPort() {
		return server.getPort();
	}

	public void stop() {
		server.shutdown();
	}

	public static void main(String[] args) throws IOException {
		CatalogueServiceStub stub = new CatalogueServiceStub(args.length > 0 ? Integer.parseInt(args[0]) : 8098);
		System.out.println("XML-RPC stand-in at http://localhost:" + stub.getPort());
	}

	@SuppressWarnings("unchecked")
	@Override
	public XmlRpcHandler getHandler(String name) throws XmlRpcNoSuchHandlerException {
		switch (name) {
		case "list_bands":
			return request -> listBands();
		case "list_catalogues":
			return request -> listCatalogues();
		case "submit":
			return request -> submit((Map<String, Object>) request.getParameter(0));
		default:
			throw new XmlRpcNoSuchHandlerException("No such method: " + name);
		}
	}

	/**
	 * The bands, frequencies in Hz.
	 */
	private Object[] listBands() {
		List<Object> bands = new ArrayList<Object>();
		for (Map.Entry<Integer, double[]> band : data.bands.entrySet()) {
			bands.add(struct("band_id", band.getKey(), "frequency_min", band.getValue()[0] * 1e6, "frequency_max",
					band.getValue()[1] * 1e6));
		}
		return bands.toArray();
	}

	private Object[] listCatalogues() {
		List<Object> catalogues = new ArrayList<Object>();
		for (Map.Entry<Integer, String> catalogue : data.catalogues.entrySet()) {
			catalogues.add(struct("catalogue_id", catalogue.getKey(), "catalogue_name", catalogue.getValue()));
		}
		return catalogues.toArray();
	}

	/**
	 * At most max_sources sources with their matching measurements; each filter applies only when
	 * present, and the position is a box of ra ± radelta and dec ± decdelta.
	 */
	@SuppressWarnings("unchecked")
	private Object[] submit(Map<String, Object> query) {
		int max = (Integer) query.get("max_sources");
		List<Object> catalogues = Arrays.asList((Object[]) query.getOrDefault("catalogues", new Object[0]));
		Map<String, Object> position = (Map<String, Object>) query.get("position");
		double fluxMin = (Double) query.getOrDefault("flux_min", Double.NaN);
		double fluxMax = (Double) query.getOrDefault("flux_max", Double.NaN);
		Integer bandId = (Integer) query.get("band_id");
		String name = (String) query.get("sourceName");
		List<Object> sources = new ArrayList<Object>();
		for (StubData.Source source : data.sources) {
			if (sources.size() >= max) {
				break;
			}
			if ((!catalogues.isEmpty() && !catalogues.contains(source.catalogueId)) || (name != null && !source.hasName(name))
					|| (position != null && (Math.abs(source.ra - (Double) position.get("ra")) > (Double) position.get("radelta")
							|| Math.abs(source.dec - (Double) position.get("dec")) > (Double) position.get("decdelta")))) {
				continue;
			}
			List<Object> measurements = new ArrayList<Object>();
			for (Map.Entry<Integer, Double> flux : source.fluxes.entrySet()) {
				if ((bandId == null || bandId.equals(flux.getKey())) && !(flux.getValue() < fluxMin || flux.getValue() > fluxMax)) {
					measurements.add(struct("band_id", flux.getKey(), "catalogue_id", source.catalogueId, "ra", source.ra, "dec",
							source.dec, "flux", flux.getValue()));
				}
			}
			if (!measurements.isEmpty()) {
				List<Object> names = new ArrayList<Object>();
				for (String own : source.names) {
					names.add(struct("name", own));
				}
				sources.add(struct("source_id", source.id, "names", names.toArray(), "measurements", measurements.toArray()));
			}
		}
		return sources.toArray();
	}

	private static Map<String, Object> struct(Object... keysAndValues) {
		Map<String, Object> struct = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			struct.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return struct;
	}

}
