/*
 * Drives the catalogue library from the command line. The first argument picks the Plone engine or
 * the XML-RPC one, and the program prints the catalogue list. It then submits a query built from
 * the remaining arguments and prints each entry as one line. At least one argument is required.
 */
package examples;

import java.util.Map;

import alma.catalogue.source.CatalogueEntry;
import alma.catalogue.source.CatalogueQueryConstraintsImpl;
import alma.catalogue.source.CatalogueQueryEngine;
import alma.catalogue.source.PloneCatalogueQueryEngine;
import alma.catalogue.source.SourceBrightness;
import alma.catalogue.source.XMLRPCCatalogueQueryEngine;

/**
 * A caller's use of the library: picks an engine, lists the catalogues, submits a query and prints
 * the entries. Arguments: <code>plone URL</code> or <code>xmlrpc [URL]</code>, then optionally
 * <code>ra dec radius</code> in degrees and an alias.
 */
public class CatalogueExample {

	public static void main(String[] args) throws Exception {
		// Index of the first argument not yet used: args[0] chose the engine, and a branch that
		// takes a URL advances it.
		int next = 1;
		CatalogueQueryEngine engine;
		if (args[0].equals("plone")) {
			engine = new PloneCatalogueQueryEngine(args[next++]);
		} else if (args.length > 1 && args[1].contains("://")) {
			engine = new XMLRPCCatalogueQueryEngine(args[next++]);
		} else {
			engine = new XMLRPCCatalogueQueryEngine();
		}
		for (Map.Entry<Integer, String> catalogue : engine.listCatalogues().entrySet()) {
			System.out.println("catalogue " + catalogue.getKey() + ": " + catalogue.getValue());
		}
		CatalogueQueryConstraintsImpl query = new CatalogueQueryConstraintsImpl();
		// The cone needs three more arguments, otherwise it is skipped. For "plone URL 3C273",
		// length 3 is below 2 + 3, so the cone is skipped and the single leftover argument is read
		// as an alias.
		if (args.length >= next + 3) {
			query.setConeSearch(Double.parseDouble(args[next]), Double.parseDouble(args[next + 1]), Double.parseDouble(args[next + 2]));
			next += 3;
		}
		if (args.length > next) {
			query.setSourceAlias(args[next]);
		}
		for (CatalogueEntry entry : engine.submit(query)) {
			// One line per entry: catalogue id, subsource id, RA, Dec and aliases, then each
			// brightness as flux in Jy with its frequency range.
			StringBuilder line = new StringBuilder();
			line.append(entry.getContainingCatalogueId()).append(' ').append(entry.getSubsourceId()).append(' ')
					.append(entry.getIcrsRa()).append(' ').append(entry.getIcrsDec()).append(' ').append(entry.getAliases());
			for (SourceBrightness brightness : entry.getBrightnesses()) {
				line.append(' ').append(brightness.getFlux()).append(" Jy [").append(brightness.getFrequencyMin()).append(", ")
						.append(brightness.getFrequencyMax()).append("] Hz");
			}
			System.out.println(line);
		}
	}

}
