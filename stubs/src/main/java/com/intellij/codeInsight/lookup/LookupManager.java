// Stand-in for the IntelliJ Platform's LookupManager: the completion popups of editors (none open here).
package com.intellij.codeInsight.lookup;

import com.intellij.openapi.editor.Editor;

public class LookupManager {
    public static Lookup getActiveLookup(Editor editor) {
        // Always null here, unlike the platform.
        return null;
    }
}
