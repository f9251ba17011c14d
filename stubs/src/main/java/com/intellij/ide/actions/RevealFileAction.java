// Stand-in for the IntelliJ Platform's RevealFileAction: opens files and folders in the desktop's file manager.
package com.intellij.ide.actions;

import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;

import java.awt.Desktop;
import java.io.File;
import java.nio.file.Path;

public final class RevealFileAction {
    private static final Logger LOG = Logger.getInstance(RevealFileAction.class);

    private RevealFileAction() {
    }

    public static boolean isSupported() {
        return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN);
    }

    public static void openFile(@NotNull File file) {
        if (!isSupported()) {
            LOG.info("No desktop to open " + file);
            return;
        }
        try {
            // Only java.awt.Desktop is tried here. The IntelliJ Platform class also runs the
            // system's own file manager commands.
            Desktop.getDesktop().open(file);
        } catch (Exception e) {
            LOG.warn("Cannot open " + file, e);
        }
    }

    public static void openFile(@NotNull Path file) {
        openFile(file.toFile());
    }

    public static void openDirectory(@NotNull File directory) {
        openFile(directory);
    }
}
