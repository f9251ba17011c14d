// Stand-in for the IntelliJ Platform's FileCopyPasteUtil: the files a drag or paste carries.
package com.intellij.ide.dnd;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.List;

public final class FileCopyPasteUtil {
    private FileCopyPasteUtil() { }

    @SuppressWarnings("unchecked")
    public static @Nullable List<File> getFileList(@NotNull Transferable transferable) {
        try {
            // Only the Java file-list flavor is read here, while the platform's util also accepts
            // drops that carry a URI list.
            if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) return (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);
        } catch (Exception ignored) {
            // the drag source gave no file list after all
        }
        return null;
    }

    public static boolean isFileListFlavorAvailable(DataFlavor @NotNull [] flavors) {
        for (DataFlavor flavor : flavors) if (DataFlavor.javaFileListFlavor.equals(flavor)) return true;
        return false;
    }
}
