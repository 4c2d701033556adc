/*
 * Remaining time as a whole count and a unit word; a negative amount means the time is unknown.
 */
package app.transfer;

public final class TimeLeft {
	public final short amount;
	public final String unit;

	public TimeLeft(short amount, String unit) {
		this.amount = amount;
		this.unit = unit;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof TimeLeft)) return false;
		final TimeLeft otherTimeLeft = (TimeLeft) other;
		if (this.amount != otherTimeLeft.amount) return false;
		// Units are compared only for known amounts, so all negative amounts are equal.
		if (this.amount >= 0 && !this.unit.equals(otherTimeLeft.unit)) return false;
		return true;
	}

	@Override
	public String toString() {
		// Only 1 stays singular: "1 min", but "2 mins" and "0 secs".
		if (this.amount == 1) return this.amount + " " + this.unit;
		return this.amount + " " + this.unit + "s";
	}
}
