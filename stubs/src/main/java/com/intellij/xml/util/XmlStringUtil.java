// Stand-in for the IntelliJ Platform's XmlStringUtil: escaping text for XML and HTML.
package com.intellij.xml.util;

import org.jetbrains.annotations.NotNull;

public final class XmlStringUtil {
    private XmlStringUtil() {
    }

    public static @NotNull String wrapInHtml(@NotNull CharSequence text) {
        // This stub writes only the html tags, while the platform method wraps the text in a body
        // element as well, with "<html><body>" in front and "</body></html>" behind.
        return "<html>" + text + "</html>";
    }

    /** Escapes the markup characters of the text, so that it shows as written in HTML. */
    public static @NotNull String escapeString(@NotNull String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<' -> out.append("&lt;");
                case '>' -> out.append("&gt;");
                case '&' -> out.append("&amp;");
                case '"' -> out.append("&quot;");
                case '\'' -> out.append("&#39;");
                default -> out.append(c);
            }
        }
        return out.toString();
    }

    public static @NotNull String convertToHtmlContent(@NotNull String text) {
        return escapeString(text);
    }
}
