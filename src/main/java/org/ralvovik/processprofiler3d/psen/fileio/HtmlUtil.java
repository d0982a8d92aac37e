/*
 * Decodes the five XML named entities and decimal or hex numeric references in one pass; unknown
 * entities stay as they are.
 */
package org.ralvovik.processprofiler3d.psen.fileio;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtil {
	private static final Pattern ENTITY = Pattern.compile("&(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);");

	/** Undoes the XML escaping of the PNML export, and numeric character references. */
	public static String decodeHtmlChars(String text) {
		if (text == null) return null;
		Matcher m = ENTITY.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// quoteReplacement stops a decoded "$" or backslash from being read as a group
			// reference; the scan never re-reads its output, so "&amp;lt;" yields "&lt;".
			m.appendReplacement(sb, Matcher.quoteReplacement(decode(m.group(1))));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static String decode(String entity) {
		switch (entity) {
		case "amp": return "&";
		case "lt": return "<";
		case "gt": return ">";
		case "quot": return "\"";
		case "apos": return "'";
		}
		boolean hex = entity.charAt(1) == 'x';
		// E.g. "#x41": parse "41" in base 16 = 65, giving "A".
		return new String(Character.toChars(Integer.parseInt(entity.substring(hex ? 2 : 1), hex ? 16 : 10)));
	}
}
