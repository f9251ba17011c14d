// Stand-in for the IntelliJ Platform's CopyPasteManager: the system clipboard (an own one where there is none).
package com.intellij.openapi.ide;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

public abstract class CopyPasteManager {
    public static @NotNull CopyPasteManager getInstance() {
        return ApplicationManager.getApplication().getService(Impl.class);
    }

    /**
     * Only the clipboard is set here; the platform's manager also keeps copied content in its
     * paste history and notifies its listeners, which this stub does not.
     */
    public static void copyTextToClipboard(@NotNull String text) {
        getInstance().setContents(new StringSelection(text));
    }

    public abstract void setContents(@NotNull Transferable content);

    public abstract @Nullable Transferable getContents();

    public abstract <T> @Nullable T getContents(@NotNull DataFlavor flavor);

    @Service(Service.Level.APP)
    public static final class Impl extends CopyPasteManager {
        private final Clipboard clipboard = GraphicsEnvironment.isHeadless()
                ? new Clipboard("CopyPasteManager") : Toolkit.getDefaultToolkit().getSystemClipboard();

        @Override
        public void setContents(@NotNull Transferable content) {
            clipboard.setContents(content, null);
        }

        @Override
        public @Nullable Transferable getContents() {
            return clipboard.getContents(this);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> @Nullable T getContents(@NotNull DataFlavor flavor) {
            try {
                Transferable contents = getContents();
                return contents != null && contents.isDataFlavorSupported(flavor) ? (T) contents.getTransferData(flavor) : null;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
