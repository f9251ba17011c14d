// Stand-in for the IntelliJ Platform's HeadlessPluginsInstaller (its name tags the log messages of installs).
package com.intellij.ide.plugins;

public final class HeadlessPluginsInstaller {
    private HeadlessPluginsInstaller() {
    }
}
