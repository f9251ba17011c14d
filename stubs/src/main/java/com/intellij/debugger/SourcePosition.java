// Stand-in for the IntelliJ Platform's debugger SourcePosition: a PSI file and a zero-based line.
package com.intellij.debugger;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public abstract class SourcePosition {
    public abstract @NotNull PsiFile getFile();

    public abstract int getLine();

    public static @NotNull SourcePosition createFromLine(@NotNull PsiFile file, int line) {
        return new SourcePosition() {
            @Override public @NotNull PsiFile getFile() { return file; }

            @Override public int getLine() { return line; }
        };
    }
}
