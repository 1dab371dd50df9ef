/*
 * Passes a header, a quoted field with a comma and doubled quotes, and an empty line through one
 * reader: raw readLine first, then the split row, an empty row and null.
 */
package alma.catalogue.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Arrays;

import org.junit.Test;

/**
 * Quoted fields and empty lines of the CSV reader.
 */
public class CVSReaderTest {

	@Test
	public void readsQuotedFieldsAndEmptyLines() throws Exception {
		CVSReader reader = new CVSReader(new StringReader("id,name\n1,\"Cat, \"\"big\"\"\",x\n\n"));
		assertEquals("id,name", reader.readLine());
		assertEquals(Arrays.asList("1", "Cat, \"big\"", "x"), reader.readRow());
		assertTrue(reader.readRow().isEmpty());
		assertNull(reader.readRow());
	}

}
