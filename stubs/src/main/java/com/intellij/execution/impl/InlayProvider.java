// Stand-in for the IntelliJ Platform's console InlayProvider: a console filter result that shows an inlay instead of a link.
package com.intellij.execution.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorCustomElementRenderer;

public interface InlayProvider {
    EditorCustomElementRenderer createInlayRenderer(Editor editor);
}
