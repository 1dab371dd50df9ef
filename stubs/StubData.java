package stubs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data that both stand-ins serve (not part of the library), read from
 * stubs/catalogue-data.csv: catalogues, frequency bands in MHz and sources with their fluxes.
 */
public class StubData {

	/**
	 * The data file, relative to the project folder in which the stand-ins and tests run.
	 */
	public static final Path FILE = Paths.get("stubs", "catalogue-data.csv");

	public final Map<Integer, String> catalogues = new LinkedHashMap<Integer, String>();
	/**
	 * Band id to its minimum and maximum frequency in MHz.
	 */
	public final Map<Integer, double[]> bands = new LinkedHashMap<Integer, double[]>();
	public final List<Source> sources = new ArrayList<Source>();

	/**
	 * One source, its position in degrees and its flux by band id.
	 */
	public static class Source {
		public int id;
		public int catalogueId;
		public double ra;
		public double dec;
		public List<String> names;
		public final Map<Integer, Double> fluxes = new LinkedHashMap<Integer, Double>();

		public boolean hasName(String name) {
			for (String own : names) {
				if (own.equalsIgnoreCase(name)) {
					return true;
				}
			}
			return false;
		}
	}

	public StubData() throws IOException {
		Map<Integer, Source> byId = new LinkedHashMap<Integer, Source>();
		for (String line : Files.readAllLines(FILE)) {
			String[] f = line.split(",");
			if (f[0].equals("catalogue")) {
				catalogues.put(Integer.parseInt(f[1]), f[2]);
			} else if (f[0].equals("band")) {
				bands.put(Integer.parseInt(f[1]), new double[] { Double.parseDouble(f[2]), Double.parseDouble(f[3]) });
			} else if (f[0].equals("source")) {
				Source source = new Source();
				source.id = Integer.parseInt(f[1]);
				source.catalogueId = Integer.parseInt(f[2]);
				source.ra = Double.parseDouble(f[3]);
				source.dec = Double.parseDouble(f[4]);
				source.names = Arrays.asList(f[5].split(";"));
				byId.put(source.id, source);
				sources.add(source);
			} else if (f[0].equals("flux")) {
				byId.get(Integer.parseInt(f[1])).fluxes.put(Integer.parseInt(f[2]), Double.parseDouble(f[3]));
			}
		}
	}

}
