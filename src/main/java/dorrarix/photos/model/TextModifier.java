package dorrarix.photos.model;

public class TextModifier {
	/**
	 * Convert Instagram text to html with links, mentions and hashtags.
	 * 
	 * @param text
	 * @return
	 */
	public String processInstagramText(String text) {
		// insert a space at the end
		text = processLink(escapeHtml(text + " "));
		// Escaping runs before any anchor is inserted, so the tags added here are not escaped.
		text = processTextAsHtml(text, '@', "http://web.stagram.com/n/");
		text = processTextAsHtml(text, '#', "http://web.stagram.com/tag/");
		return "<html><body>" + text + "</body></html>";
	}

	/**
	 * general text
	 * 
	 * @param text
	 * @param url
	 * @return
	 */
	public String processText(String text, String url) {
		// link
		text = processLink(escapeHtml(text));

		// @ process
		text = processTextAsHtml(text,'@',url);

		// # process
		text = processTextAsHtml(text,'#',url);

		// finally, attach html body tags.
		text = "<html><body>" + text + "</body></html>";

		return text;
	}

	/**
	 * Encode the html special characters of plain text.
	 * 
	 * @param text
	 * @return
	 */
	private static String escapeHtml(String text) {
		// A null input gives null. processInstagramText never passes null, since its concatenation
		// yields "null ".
		if (text == null) {
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Replace links in the text with html links.
	 * 
	 * @param text
	 * @return
	 */
	public String processLink(String text) {
		String returnValue = text;
		try {
			int i = text.indexOf("http");
			while (i != -1 && i < text.length()) {
				int tagIndex = text.indexOf(" ", i + 1);
				// A tagIndex of -1 means the link runs to the end of the text.
				if (i >= 0 && tagIndex < text.length()) {
					if (tagIndex == -1) {
						tagIndex = text.length();
					}
					String link = text.substring(i, tagIndex).trim();
					// A trailing closing quote or parenthesis is removed from the link.
					if (link.contains("\u201d")) {
						link = link.replaceAll("\u201d", "");
					}
					if (link.contains("\\)")) {
						link = link.replaceAll("\\)", "");
					}
					// Every occurrence in the accumulated result is replaced, while positions are
					// still taken from the unmodified text.
					returnValue = returnValue.replaceAll(link, replaceAsHtml(link));
				}
				i = text.indexOf("http", i + 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * Replace words starting with the identifier with html links to the given url.
	 * 
	 * @param text
	 * @return
	 */
	public String processTextAsHtml(String text, char identifier, String url) {
		String returnValue = text;
		try {
			int i = text.indexOf(identifier);
			while (i != -1 && i < text.length()) {
				int tagIndex = text.indexOf(" ", i + 1);
				// A tag ends at the next space or the next identifier, whichever comes first, so
				// "#a#b" yields "#a" and "#b".
				if (text.indexOf(identifier, i + 1) != -1 && tagIndex > text.indexOf(identifier, i + 1)) {
					tagIndex = text.indexOf(identifier, i + 1);
				}
				if (i >= 0 && tagIndex < text.length()) {
					if (tagIndex == -1) {
						tagIndex = text.length();
					}
					// Requires at least one character after the identifier, so a lone "@" or "#"
					// stays plain text.
					if (tagIndex - i > 1) {
						String link = text.substring(i, tagIndex).trim();
						returnValue = returnValue.replaceAll(link, replaceAsHtml(link, url));
					}
				}
				i = text.indexOf(identifier, i + 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * Convert link to html link
	 * 
	 * @param link
	 * @return
	 */
	public String replaceAsHtml(String link) {
		String returnString = link;
		if (link.startsWith("http://")) {
			link = link.substring(7);
		} else if (link.startsWith("https://")) {
			link = link.substring(8);
		}
		String html = "<a href=\"" + returnString + "\">" + link + "</a>";
		return html;
	}

	/**
	 * Convert a mention or hashtag to an html link under the given url.
	 * 
	 * @param text
	 * @param url
	 * @return
	 */
	public String replaceAsHtml(String text, String url) {
		String subStr = text;
		// The href drops ':', ')', '@' and '#', so "@bob:" links to url + "bob" while the shown
		// text stays "@bob:".
		subStr = subStr.replaceAll(":", "");
		if (subStr.contains("\\)")) {
			subStr = subStr.replaceAll("\\)", "");
		}
		if (subStr.contains("@")) {
			subStr = subStr.replaceAll("@", "");
		}
		if (subStr.contains("#")) {
			subStr = subStr.replaceAll("#", "");
		}
		String link = url + subStr;

		String html = "<a href=\"" + link + "\">" + text + "</a>";
		return html;
	}
}
