// Stand-in for the IntelliJ Platform's MimeTypeDictionary: the content types HTML documents name.
package com.intellij.xml.util.documentation;

public final class MimeTypeDictionary {
    public static final String[] HTML_CONTENT_TYPES = {
            "application/atom+xml", "application/javascript", "application/json", "application/octet-stream",
            "application/pdf", "application/x-www-form-urlencoded", "application/xhtml+xml", "application/xml",
            "application/zip", "audio/mpeg", "image/gif", "image/jpeg", "image/png", "image/svg+xml",
            "multipart/form-data", "text/css", "text/csv", "text/html", "text/javascript", "text/plain", "text/xml",
            "video/mp4"
    };

    private MimeTypeDictionary() {
    }
}
