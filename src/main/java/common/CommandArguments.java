/*
 * Base class for command arguments; its static getCertificateName scans a certificate subject's
 * RFC 2253 name character by character for the first CN value.
 */
package common;

import java.security.cert.X509Certificate;

/**
 * The base of the arguments that accessibility commands carry, and of the helpers they share.
 */
public abstract class CommandArguments {

	/**
	 * The common name (CN) of the certificate's subject, read from its RFC 2253 form so that no
	 * javax.naming is needed; the first CN there is the most specific one.
	 * @return the name, or {@code null} when the subject has none
	 */
	public static String getCertificateName(final X509Certificate certificate) {
		final String dn = certificate.getSubjectX500Principal().getName();
		final StringBuilder value = new StringBuilder();
		boolean inName = dn.regionMatches(true, 0, "CN=", 0, 3);
		for (int i = inName ? 3 : 0; i < dn.length(); i++) {
			char c = dn.charAt(i);
			if (c == '\\' && i + 1 < dn.length()) {
				// An escaped character belongs to the value.
				c = dn.charAt(++i);
			} else if (c == ',' || c == '+') {
				// End of an attribute: the next one may be the name.
				if (inName) break;
				// The RFC 2253 form has no space after a separator, so the next attribute type
				// starts right at i + 1; i += 3 plus the loop's i++ lands on the value's first
				// character.
				inName = dn.regionMatches(true, i + 1, "CN=", 0, 3);
				if (inName) i += 3;
				continue;
			}
			if (inName) value.append(c);
		}
		// inName stays false when no CN matched, giving null. Example: "OU=Unit,CN=a\, b,CN=outer"
		// skips OU, collects "a, b" and stops at the next comma.
		return inName ? value.toString() : null;
	}

}
