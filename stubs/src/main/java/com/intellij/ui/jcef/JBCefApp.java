// Stand-in for the IntelliJ Platform's JBCefApp: the embedded browser, here a Swing HTML pane (JBCefBrowser), which
// needs a display.
package com.intellij.ui.jcef;

import java.awt.GraphicsEnvironment;

public final class JBCefApp {
    private JBCefApp() { }

    /**
     * Reports support whenever a display exists, unlike the platform's check, which also asks
     * whether the runtime ships the browser engine.
     */
    public static boolean isSupported() { return !GraphicsEnvironment.isHeadless(); }
}
