/*
 * Queries an XML-RPC catalogue service through an Apache XmlRpcClient, using the remote methods
 * list_bands, submit and list_catalogues. submit first fetches the band table, then maps the set
 * constraints into a struct of named values. It turns every measurement of every returned source
 * into its own CatalogueEntryImpl, which carries that source's names and one brightness whose
 * frequency range comes from the measurement's band. XmlRpcException is rethrown as
 * IllegalArgumentException naming the service URL.
 */
package alma.catalogue.source;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

/**
 * Implementation of a {@link CatalogueQueryEngine} connecting to a XMLRPC Catalogue server.
 */
public class XMLRPCCatalogueQueryEngine implements CatalogueQueryEngine {

	private String serviceURL;
	/**
	 * Configured once in the constructor and reused for every call.
	 */
	private XmlRpcClient service;
	
	public XMLRPCCatalogueQueryEngine() throws MalformedURLException {
		this("http://localhost:8098");
	}
	
	public XMLRPCCatalogueQueryEngine(String serviceURL) throws MalformedURLException {
		super();
		this.serviceURL = serviceURL;
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		// An invalid URL string fails here with MalformedURLException, before any request is made.
		config.setServerURL(new URL(this.serviceURL));
		service = new XmlRpcClient();
		service.setConfig(config);
	}
	
	@SuppressWarnings("unchecked")
	private Map<Integer, Band> getBands() {
		Map<Integer, Band> bands = null;
		try {
			Object[] bandsEntries = (Object[]) service.execute("list_bands", new Object[] {});
			bands = new HashMap<Integer, Band>(bandsEntries.length);
			for (Object obj : bandsEntries) {
				HashMap<String,Object> bandEntry = (HashMap<String,Object>) obj;
				bands.put((Integer) bandEntry.get("band_id"), 
						new Band((Double) bandEntry.get("frequency_min"), (Double) bandEntry.get("frequency_max")));
			}
		} catch (XmlRpcException e) {
			throw new IllegalArgumentException("Service error on " + serviceURL, e);
		}
		
		return bands;
	}
	
	/**
	 * Picks a band whose range lies inside the requested one, both bounds inclusive, and
	 * returns -1 when none fits. If several fit, the last in HashMap key order wins. For example,
	 * bands 84–116 and 125–163 with a request of 80–120 select the first.
	 */
	private int selectBandId(Map<Integer, Band> bands, double fMin, double fMax) {
		int ret = -1;
		for (int bandId : bands.keySet()) {
			Band band = bands.get(bandId);
			if (fMin <= band.fMin && fMax >= band.fMax) {
				ret = bandId;
			}
		}
		return ret;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<CatalogueEntry> submit(CatalogueQueryConstraints query) {
		if (query == null) {
			throw new IllegalArgumentException("Need a query.");
		}
		
		// The limit must lie between 1 and 500 inclusive. This adds the lower bound that
		// setMaxSources does not check.
		if (query.getMaxSources() > 500 || query.getMaxSources() < 1) {
			throw new IllegalArgumentException("Max source not within boundaries.");
		}
		
		// The bands are fetched on every submit because they are needed both to choose a band for
		// the request and to give each returned measurement its frequency range.
		Map<Integer, Band> bands = this.getBands();
		
		HashMap<String, Object> queryValues = new HashMap<String, Object>();
		queryValues.put("max_sources", query.getMaxSources());
		queryValues.put("catalogues", query.getCatalogues().toArray());
		// A position is sent only when RA, Dec and radius are all set. The radius is sent both as
		// radelta and as decdelta.
		if (!Double.isNaN(query.getConeSearchDec()) && !Double.isNaN(query.getConeSearchRa()) && !Double.isNaN(query.getConeSearchRadius())) {
			HashMap<String, Object> positionValues = new HashMap<String, Object>();
			positionValues.put("ra", query.getConeSearchRa());	
			positionValues.put("radelta", query.getConeSearchRadius());
			positionValues.put("dec", query.getConeSearchDec());	
			positionValues.put("decdelta", query.getConeSearchRadius());
			queryValues.put("position", positionValues);
		}
		if (!Double.isNaN(query.getFluxConstraintsMin())) {
			queryValues.put("flux_min", query.getFluxConstraintsMin());
		}
		if (!Double.isNaN(query.getFluxConstraintsMax())) {
			queryValues.put("flux_max", query.getFluxConstraintsMax());
		}
		if (!Double.isNaN(query.getFrequencyConstraintsMin()) && !Double.isNaN(query.getFrequencyConstraintsMax())) {
			// Sent only when both frequency bounds are set. If no band fits, selectBandId's -1 is
			// sent as it is.
			queryValues.put("band_id", selectBandId(bands, query.getFrequencyConstraintsMin(), query.getFrequencyConstraintsMax()));
		}
		if (query.getSourceAlias() != null) {
			queryValues.put("sourceName", query.getSourceAlias());
		}
		
		LinkedList<CatalogueEntry> entries = new LinkedList<CatalogueEntry>();
		try {
			Object[] res = (Object[]) service.execute("submit", new Object[]{queryValues});
			
			for (Object sourceObj : res) {
				HashMap<String, Object> source = (HashMap<String, Object>) sourceObj;
				Object[] measurements = (Object[]) source.get("measurements");
				// One entry is created per measurement rather than per source, so a source with
				// three measurements yields three entries with the same source_id.
				for (Object measurementObj : measurements) {
					HashMap<String, Object> measurement = (HashMap<String, Object>) measurementObj;
					// The measurement's band_id must be one of those returned by list_bands,
					// because the band's range is read on the next lines.
					Band band = bands.get((Integer) measurement.get("band_id"));
					CatalogueEntryImpl entry = new CatalogueEntryImpl((Integer) measurement.get("catalogue_id"), (Double) measurement.get("dec"), (Double) measurement.get("ra"), (Integer) source.get("source_id"));
					SourceBrightnessImpl brightness = new SourceBrightnessImpl((Double) measurement.get("flux"), band.fMin, band.fMax);
					entry.add(null, brightness);
					
					Object[] names = (Object[]) source.get("names");
					// Every name of the source is added to each of its entries.
					for (Object nameObj : names) {
						HashMap<String, Object> name = (HashMap<String, Object>) nameObj;
						entry.add((String) name.get("name"), null);
					}
					entries.add(entry);
				}
			}
		} catch (XmlRpcException e) {
			throw new IllegalArgumentException("Service error on " + serviceURL, e);
		}
		
		return entries;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Map<Integer, String> listCatalogues() {
		Map<Integer, String> catalogues = null;
		try {
			Object[] cataloguesEntries = (Object[]) service.execute("list_catalogues", new Object[] {});
			catalogues = new HashMap<Integer, String>(cataloguesEntries.length);
			for (Object obj : cataloguesEntries) {
				HashMap<String,Object> catalogueEntry = (HashMap<String,Object>) obj;
				catalogues.put((Integer) catalogueEntry.get("catalogue_id"), (String) catalogueEntry.get("catalogue_name"));
			}
		} catch (XmlRpcException e) {
			throw new IllegalArgumentException("Service error on " + serviceURL, e);
		}
		return catalogues;
	}
	
	/**
	 * Frequency range of one band from list_bands. selectBandId compares requests against it, and
	 * submit copies it into each brightness.
	 */
	private class Band {
		public double fMin;
		public double fMax;
		public Band(double fMin, double fMax) {
			this.fMin = fMin;
			this.fMax = fMax;
		}
	}
}
