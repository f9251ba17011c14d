// Stand-in for the IntelliJ Platform's VirtualFileWindow: the virtual file of a language fragment injected into a host file.
package com.intellij.injected.editor;

import com.intellij.openapi.vfs.VirtualFile;

/**
 * Only getDelegate is declared; the platform's interface also gives the fragment's DocumentWindow.
 */
public interface VirtualFileWindow {
    VirtualFile getDelegate();
}
