/*
 * Serves StubData as CSV over HTTP on loopback. A path ending in /@@sourcelist gives one id,name
 * line per catalogue; one ending in /@@sourcecatalogue gives a header and one row per name per
 * matching measurement; any other path gets 404. Missing or empty parameters become null or NaN so
 * their filters pass. The cone uses great-circle distance, a band counts only when wholly inside
 * the frequency range, and the limit counts sources, not rows.
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the Plone site that PloneCatalogueQueryEngine reads (not part of the library): its
 * two CSV views, @@sourcelist and @@sourcecatalogue, under any base path, served from
 * stubs/catalogue-data.csv. Start it with the port as argument (default 8080).
 */
public class PloneSiteStub {

	private static final Pattern CENTRE = Pattern.compile("(\\d+):(\\d+):([\\d.]+)\\s*([-+]?)\\s*(\\d+):(\\d+):([\\d.]+)");

	private final StubData data;
	private final HttpServer server;

	public PloneSiteStub(int port) throws IOException {
		data = new StubData();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		PloneSiteStub stub = new PloneSiteStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Plone stand-in at http://localhost:" + stub.getPort() + "/site");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		StringBuilder csv = new StringBuilder();
		int status = 200;
		if (path.endsWith("/@@sourcelist")) {
			for (Map.Entry<Integer, String> catalogue : data.catalogues.entrySet()) {
				csv.append(catalogue.getKey()).append(',').append(catalogue.getValue()).append('\n');
			}
		} else if (path.endsWith("/@@sourcecatalogue")) {
			sourceCatalogue(parameters(exchange.getRequestURI().getRawQuery()), csv);
		} else {
			status = 404;
		}
		byte[] body = csv.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/csv; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Writes a header, then one row per name per matching measurement of each matching source.
	 */
	private void sourceCatalogue(Map<String, List<String>> parameters, StringBuilder csv) {
		List<String> catalogues = parameters.getOrDefault("catalogue", new ArrayList<String>());
		catalogues.remove("");
		double[] centre = centre(value(parameters, "searchCentre"));
		double radius = number(parameters, "searchRadius");
		double fluxMin = number(parameters, "fluxMin");
		double fluxMax = number(parameters, "fluxMax");
		double frequencyMin = number(parameters, "frequencyMin");
		double frequencyMax = number(parameters, "frequencyMax");
		String alias = value(parameters, "alias");
		String limit = value(parameters, "limit");
		int left = limit == null ? Integer.MAX_VALUE : Integer.parseInt(limit);
		csv.append("id,name,alias,catalogue,ra,dec,frequencyMin,frequencyMax,flux\n");
		for (StubData.Source source : data.sources) {
			if (left <= 0) {
				break;
			}
			if ((!catalogues.isEmpty() && !catalogues.contains(String.valueOf(source.catalogueId)))
					|| (centre != null && distance(centre, source) > radius) || (alias != null && !source.hasName(alias))) {
				continue;
			}
			StringBuilder rows = new StringBuilder();
			for (Map.Entry<Integer, Double> flux : source.fluxes.entrySet()) {
				double[] band = data.bands.get(flux.getKey());
				if (flux.getValue() < fluxMin || flux.getValue() > fluxMax || band[0] < frequencyMin || band[1] > frequencyMax) {
					continue;
				}
				for (String name : source.names) {
					rows.append(String.format(Locale.US, "J%d,%s,%s,%d,%s,%s%s,%s,%s,%s\n", source.id, source.names.get(0), name,
							source.catalogueId, sexagesimal(source.ra / 15.0), source.dec < 0 ? "-" : "+",
							sexagesimal(Math.abs(source.dec)), band[0], band[1], flux.getValue()));
				}
			}
			if (rows.length() > 0) {
				csv.append(rows);
				left--;
			}
		}
	}

	private static Map<String, List<String>> parameters(String query) {
		Map<String, List<String>> parameters = new HashMap<String, List<String>>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int equals = pair.indexOf('=');
			String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
			String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
			parameters.computeIfAbsent(name, key -> new ArrayList<String>()).add(value);
		}
		return parameters;
	}

	/**
	 * The parameter's first value, null when it is missing or empty.
	 */
	private static String value(Map<String, List<String>> parameters, String name) {
		List<String> values = parameters.get(name);
		return values == null || values.get(0).isEmpty() ? null : values.get(0);
	}

	/**
	 * The parameter as a number, NaN when unset, so that comparisons with it are false.
	 */
	private static double number(Map<String, List<String>> parameters, String name) {
		String value = value(parameters, name);
		return value == null ? Double.NaN : Double.parseDouble(value);
	}

	/**
	 * Reads "hh:mm:ss.fff[+-]dd:mm:ss.fff" (a '+' decoded to a space) into RA and Dec in degrees.
	 */
	private static double[] centre(String value) {
		Matcher matcher = value == null ? null : CENTRE.matcher(value);
		if (matcher == null || !matcher.matches()) {
			return null;
		}
		double ra = 15.0 * (Integer.parseInt(matcher.group(1)) + Integer.parseInt(matcher.group(2)) / 60.0
				+ Double.parseDouble(matcher.group(3)) / 3600.0);
		double dec = Integer.parseInt(matcher.group(5)) + Integer.parseInt(matcher.group(6)) / 60.0
				+ Double.parseDouble(matcher.group(7)) / 3600.0;
		return new double[] { ra, matcher.group(4).equals("-") ? -dec : dec };
	}

	/**
	 * The angular distance in degrees between the centre and the source.
	 */
	private static double distance(double[] centre, StubData.Source source) {
		double dec1 = Math.toRadians(centre[1]);
		double dec2 = Math.toRadians(source.dec);
		double cos = Math.sin(dec1) * Math.sin(dec2)
				+ Math.cos(dec1) * Math.cos(dec2) * Math.cos(Math.toRadians(centre[0] - source.ra));
		return Math.toDegrees(Math.acos(Math.min(1.0, cos)));
	}

	/**
	 * Writes a non-negative value in hours or degrees as dd:mm:ss.fff.
	 */
	private static String sexagesimal(double value) {
		long millis = Math.round(value * 3600000.0);
		return String.format(Locale.US, "%02d:%02d:%06.3f", millis / 3600000, millis / 60000 % 60, millis % 60000 / 1000.0);
	}

}
