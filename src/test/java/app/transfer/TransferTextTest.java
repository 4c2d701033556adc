/*
 * Checks how ByteSize and TimeLeft render as text and when two values count as equal.
 */
package app.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class TransferTextTest {

	@Test
	public void byteSizeShowsThreeDigitsAndComparesToTwoDecimals() {
		assertEquals("999 B", new ByteSize(999).toString());
		// Units step by 1000: 1500 bytes is 1.50 KB, and 1234567890 bytes is 1.23 GB.
		assertEquals("1.50 KB", new ByteSize(1500).toString());
		assertEquals("5.00 MB", new ByteSize(5000000).toString());
		assertEquals("1.23 GB", new ByteSize(1234567890).toString());
		assertEquals("2.00 TB", new ByteSize(2000000000000L).toString());
		// Both 1500 and 1504 show as 1.50 KB and are equal, while 1510 shows as 1.51 KB.
		assertEquals(new ByteSize(1500), new ByteSize(1504));
		assertNotEquals(new ByteSize(1500), new ByteSize(1510));
		// Both show 1.00, but in different units.
		assertNotEquals(new ByteSize(1000), new ByteSize(1000000));
	}

	@Test
	public void timeLeftIsPluralButForOneAndUnknownsMatch() {
		assertEquals("1 min", new TimeLeft((short)1, "min").toString());
		assertEquals("2 mins", new TimeLeft((short)2, "min").toString());
		assertEquals("0 secs", new TimeLeft((short)0, "sec").toString());
		// An unknown count of -1 matches regardless of unit.
		assertEquals(new TimeLeft((short)-1, "sec"), new TimeLeft((short)-1, "min"));
		assertEquals(new TimeLeft((short)2, "min"), new TimeLeft((short)2, "min"));
		assertNotEquals(new TimeLeft((short)2, "min"), new TimeLeft((short)2, "hour"));
		assertNotEquals(new TimeLeft((short)2, "min"), new TimeLeft((short)3, "min"));
	}

}
