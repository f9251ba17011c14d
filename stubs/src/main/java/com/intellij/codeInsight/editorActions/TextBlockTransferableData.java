// Stand-in for the IntelliJ Platform's TextBlockTransferableData: extra data that travels with copied text.
package com.intellij.codeInsight.editorActions;

import java.awt.datatransfer.DataFlavor;

public interface TextBlockTransferableData {
    DataFlavor getFlavor();
}
