// Stand-in for the IntelliJ Platform's JBCefApp: the embedded browser, which is not available here.
package com.intellij.ui.jcef;

public final class JBCefApp {
    private JBCefApp() { }

    public static boolean isSupported() { return false; }
}
