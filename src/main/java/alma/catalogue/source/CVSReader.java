package alma.catalogue.source;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Reads comma-separated values line by line. A field in double quotes may hold commas, and two
 * double quotes inside it stand for one.
 */
public class CVSReader {

	private BufferedReader reader;

	public CVSReader(Reader reader) {
		super();
		this.reader = new BufferedReader(reader);
	}

	/**
	 * Returns the next raw line, or null at the end of input.
	 */
	public String readLine() throws IOException {
		return reader.readLine();
	}

	/**
	 * Returns the fields of the next line, null at the end of input, and an empty list for an
	 * empty line.
	 */
	public ArrayList<String> readRow() throws IOException {
		String line = readLine();
		if (line == null) {
			return null;
		}
		ArrayList<String> row = new ArrayList<String>();
		if (line.isEmpty()) {
			return row;
		}
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (quoted) {
				if (c != '"') {
					field.append(c);
				} else if (i + 1 < line.length() && line.charAt(i + 1) == '"') {
					field.append(c);
					i++;
				} else {
					quoted = false;
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == ',') {
				row.add(field.toString());
				field.setLength(0);
			} else {
				field.append(c);
			}
		}
		row.add(field.toString());
		return row;
	}

}
