// Stand-in for the IntelliJ Platform's BrowserLink: a link that opens a URL in the desktop browser.
package com.intellij.ui.components;

import java.awt.Desktop;
import java.net.URI;

public class BrowserLink extends ActionLink {
    public BrowserLink(String text, String url) {
        super(text, e -> {
            try {
                Desktop.getDesktop().browse(new URI(url));
            } catch (Exception ignored) {
                // no desktop browser here
            }
        });
        setToolTipText(url);
    }
}
