/*
 * Asks the IDE to make an element's file writable before it is edited, and returns whether the
 * file may be changed.
 */
package com.telsaria.ampjpb.util;

import com.intellij.openapi.vfs.ReadonlyStatusHandler;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class ReadonlyStatusUtils {
    private ReadonlyStatusUtils() {
    }

    public static boolean ensureWritable(PsiElement element) {
        PsiFile file = element.getContainingFile();
        if (file == null) {
            // An element without a containing file has nothing to make writable, so it counts as
            // writable.
            return true;
        }
        file = file.getOriginalFile();
        return ReadonlyStatusHandler.ensureFilesWritable(element.getProject(), file.getVirtualFile());
    }
}
