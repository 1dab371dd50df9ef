/*
 * Queries an HTTP server for catalogues and sources by building GET URLs on serverURL and reading
 * the rows of each response with CVSReader. submit turns the query constraints into one URL
 * through buildURLQuery, groups the response rows that share the key built by createKey into a
 * single CatalogueEntryImpl, and adds each row's alias and brightness to that entry. URL and
 * connection errors are rethrown as IllegalArgumentException naming the server URL.
 */
package alma.catalogue.source;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implementation of a {@link CatalogueQueryEngine} connecting to a Plone server.
 */
public class PloneCatalogueQueryEngine implements CatalogueQueryEngine {
   
   /**
    * Base URL; each request appends its own path and parameters to it.
    */
   private String serverURL;
   
   /**
    * Creates a query engine object. The passed in server url must be valid.
    * 
    * @param serverURL
    *           the url of the CSV export.
    */
   public PloneCatalogueQueryEngine(String serverURL) {
      super();
      this.serverURL = serverURL;
   }
   
   @Override
   public Map<Integer, String> listCatalogues() {
      URL url = null;
      try {
         url = new URL(serverURL + "/@@sourcelist");
      }
      catch (MalformedURLException e) {
         throw new IllegalArgumentException("Error with the previously supplied 'serverUrl': " + serverURL, e);
      }
      Map<Integer, String> catalogues = new HashMap<Integer, String>();
      // The response body is read as an InputStream, and try-with-resources closes it.
      try (InputStream is = (InputStream) url.getContent()) {
         CVSReader reader = new CVSReader(new InputStreamReader(is));
         ArrayList<String> row;
         do {
            row = reader.readRow();
            if (row != null) {
               // Column 0 is parsed as the integer id and column 1 is the name. A repeated id
               // overwrites the earlier name, and a non-numeric id throws NumberFormatException
               // out of this method.
               catalogues.put(Integer.parseInt(row.get(0)), row.get(1));
            }
         } while (row != null);
      } catch (IOException e) {
         throw new IllegalArgumentException("Connection error on the previously supplied 'serverURL': " + serverURL, e);
      }
      return catalogues;
   }
   
   @Override
   public List<CatalogueEntry> submit(CatalogueQueryConstraints query) {
      if (query == null) {
         throw new IllegalArgumentException("Need a query.");
      }
      URL url = null;
      try {
         url = new URL(buildURLQuery(query));
      } catch (MalformedURLException e) {
         throw new IllegalArgumentException("Error with the previously supplied 'serverUrl': " + serverURL, e);
      }
      // Keyed by createKey, so rows for the same source merge. Because it is a HashMap, the order
      // of the returned list is unspecified.
      Map<String, CatalogueEntryImpl> entries = new HashMap<String, CatalogueEntryImpl>(100);
      try (InputStream is = (InputStream) url.getContent()) {
         CVSReader reader = new CVSReader(new InputStreamReader(is));
         // Unlike listCatalogues, this response begins with a header line, which must be consumed
         // before parsing rows.
         reader.readLine(); // Ignore the header
         ArrayList<String> row;
         do {
            row = reader.readRow();
            // A null row ends the loop, and an empty row is passed over.
            if (row != null && row.size() > 0) {
               String key = createKey(row);
               // Rows with five or fewer columns yield an empty key and are dropped.
               if (key == null || key.isEmpty()) {
                  continue;
               }
               CatalogueEntryImpl entry = null;
               // Only the first row for a key builds the entry from its id and position columns;
               // later rows add to it.
               if (!entries.containsKey(key)) {
                  entry = createEntry(row);
                  entries.put(key, entry);
               } else {
                  entry = entries.get(key);
               }
               
               double flux = Double.parseDouble(row.get(8));
               // Columns 6 and 7 are scaled by 1e6, which reverses the division in buildURLQuery.
               // For example, "84" becomes 8.4e7.
               double fMin = Double.parseDouble(row.get(6)) * 1e6;
               double fMax = Double.parseDouble(row.get(7)) * 1e6;
               SourceBrightnessImpl brightness = new SourceBrightnessImpl(flux, fMin, fMax);
               
               // Column 2 supplies the alias. Identical aliases or brightnesses from several rows
               // are kept once by add.
               entry.add(row.get(2), brightness);
            }
         } while (row != null);
      }
      catch (IOException e) {
         throw new IllegalArgumentException("Connection error on the previously supplied 'serverUrl': " + serverURL, e);
      }
      return new LinkedList<CatalogueEntry>(entries.values());
   }
   
   /**
    * Every parameter is written in a fixed order, with an empty value when its constraint is
    * unset. The exceptions are searchRadius, which defaults to 1.0, and limit, which is always
    * filled.
    */
   String buildURLQuery(CatalogueQueryConstraints query) {
      StringBuilder qURL = new StringBuilder(serverURL);
      DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.US);
      qURL.append("/@@sourcecatalogue?catalogue-empty-marker=&id=&actions.csv=CSV");
      
      // A positive minimum time is subtracted from the current time as milliseconds, and the
      // result is placed after validEnd, with validStart left empty.
      if (query.getMinTimeSinceLastObservation() > 0) {
         qURL.append("&validStart=&validEnd=");
         qURL.append(dateTimeFormat.format(new Date(new Date().getTime() - (long) query.getMinTimeSinceLastObservation())));
      } else {
         qURL.append("&validStart=");
         // The observed-between range is sent only when both dates are set; otherwise both values
         // stay empty.
         if (query.getObservedBetweenStart() != null && query.getObservedBetweenEnd() != null) {
            qURL.append(dateTimeFormat.format(query.getObservedBetweenStart()));
            qURL.append("&validEnd=");
            qURL.append(dateTimeFormat.format(query.getObservedBetweenEnd()));
         } else {
            qURL.append("&validEnd=");
         }
      }
      
      for (Integer catalogueId : query.getCatalogues()) {
         // Each catalogue id is sent twice, under catalogue.to and under catalogue.
         qURL.append("&catalogue.to=" + catalogueId + "&catalogue=" + catalogueId);
      }
      
      qURL.append("&searchCentre=");
      String sCentre = null;
      // Dec is used only together with RA and is appended with no separator. For example, RA 180
      // and Dec -30 give "12:00:00.000-30:00:00.000".
      if (!Double.isNaN(query.getConeSearchRa())) {
         sCentre = Convert.raDegreesToSexagesimal(query.getConeSearchRa());
         if (!Double.isNaN(query.getConeSearchDec())) {
            sCentre += Convert.decDegreesToSexagesimal(query.getConeSearchDec());
         }
      }
      if (sCentre != null) {
         qURL.append(sCentre);
      }
      
      qURL.append("&searchRadius=");
      if (!Double.isNaN(query.getConeSearchRadius())) {
         // %f with Locale.US always gives six decimals with a dot, for example 0.5 becomes
         // "0.500000".
         qURL.append(String.format(Locale.US, "%f", query.getConeSearchRadius()));
      } else {
         qURL.append("1.0");
      }
      
      qURL.append("&fluxMin=");
      if (!Double.isNaN(query.getFluxConstraintsMin())) {
         qURL.append(String.format(Locale.US, "%f", query.getFluxConstraintsMin()));
      }

      qURL.append("&fluxMax=");
      if (!Double.isNaN(query.getFluxConstraintsMax())) {
         qURL.append(String.format(Locale.US, "%f", query.getFluxConstraintsMax()));
      }

      qURL.append("&frequencyMin=");
      if (!Double.isNaN(query.getFrequencyConstraintsMin())) {
         // Divided by 1e6 before sending, for example 8.4e10 becomes "84000.000000".
         qURL.append(String.format(Locale.US, "%f", query.getFrequencyConstraintsMin() / 1.0e6));
      }

      qURL.append("&frequencyMax=");
      if (!Double.isNaN(query.getFrequencyConstraintsMax())) {
         qURL.append(String.format(Locale.US, "%f", query.getFrequencyConstraintsMax() / 1.0e6));
      }
      
      qURL.append("&limit=");
      qURL.append(query.getMaxSources());
      
      qURL.append("&alias=");
      if (query.getSourceAlias() != null) {
         try {
            // UTF-8 support is required on every Java platform, so the catch only satisfies the
            // checked exception.
            qURL.append(URLEncoder.encode(query.getSourceAlias(), "UTF-8"));
         } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
         }
      }
      
      return qURL.toString();
   }
   
   /**
    * Joins columns 0, 1, 3, 4 and 5, each followed by ';'. The alias and measurement columns are
    * left out, so rows that differ only in those columns share one key.
    */
   private static String createKey(ArrayList<String> row) {
      StringBuilder builder = new StringBuilder();
      if (row.size() > 5) {
         builder.append(row.get(0));
         builder.append(";");
         builder.append(row.get(1));
         builder.append(";");
         builder.append(row.get(3));
         builder.append(";");
         builder.append(row.get(4));
         builder.append(";");
         builder.append(row.get(5));
         builder.append(";");
      }
      return builder.toString();
   }
   
   /**
    * Reads the catalogue id from column 3, RA from column 4 and Dec from column 5, converting both
    * coordinates from sexagesimal to degrees. The subsource id is column 0 without its first
    * character, for example "s42" gives 42.
    */
   private static CatalogueEntryImpl createEntry(ArrayList<String> row) {
      int containingCatalogueId = Integer.parseInt(row.get(3));
      double icrsDec = Convert.sexagesimalToDecDegrees(row.get(5));
      double icrsRa = Convert.sexagesimalToRaDegrees(row.get(4));
      int subsourceId = Integer.parseInt(row.get(0).substring(1));
      return new CatalogueEntryImpl(containingCatalogueId, icrsDec, icrsRa, subsourceId);
   }
}
