/*
 * Turns a byte count into a value and a decimal unit (B, KB, MB, GB or TB, in steps of 1000) for
 * display. equals counts two sizes as equal when the unit matches and the values agree to two
 * decimals, and toString prints three significant digits.
 */
package app.transfer;

import java.util.Locale;

public final class ByteSize {
	public final float scaledValue;
	public final int unitIndex;

	public ByteSize(long bytes) {
		long scaledLong = bytes;
		int div = 0;
		// Divides by 1000 until the count drops below 1000, keeping in scaledLong the value from
		// before the last division; 1,500,000 ends with div 2 and scaledLong 1500, giving 1.5 MB.
		for (; bytes >= 1000; ++div, bytes /= 1000) {
			scaledLong = bytes;
		}
		if (scaledLong < 1000) this.scaledValue = scaledLong;
		else this.scaledValue = scaledLong / 1000f;
		switch (div) {
			case 0: this.unitIndex = 1; break;
			case 1: this.unitIndex = 2; break;
			case 2: this.unitIndex = 3; break;
			case 3: this.unitIndex = 4; break;
			default: this.unitIndex = 5;
		}
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof ByteSize)) return false;
		final ByteSize otherSize = (ByteSize) other;
		if (this.unitIndex != otherSize.unitIndex) return false;
		// Rounds to hundredths, so 1.504 and 1.496 both give 150 and compare equal.
		if (Math.round(this.scaledValue * 100f) != Math.round(otherSize.scaledValue * 100f)) return false;
		return true;
	}

	@Override
	public String toString() {
		String unit;
		switch (unitIndex) {
			case 1: unit = "B"; break;
			case 2: unit = "KB"; break;
			case 3: unit = "MB"; break;
			case 4: unit = "GB"; break;
			default: unit = "TB";
		}
		// Three significant digits. ENGLISH keeps a period as the decimal mark, so 1.5 prints as
		// "1.50 KB". From 999.5, three digits round to 1000, which %G prints in scientific form.
		return String.format(
			Locale.ENGLISH,
			scaledValue >= 999.5f ? "%.0f %s" : "%.3G %s",
			scaledValue,
			unit
		);
	}
}
