// Part of the PSI stand-in: helpers of the Java PSI classes (layout of inserted text, element lookups).
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;

final class JavaPsiImplUtil {
    private JavaPsiImplUtil() {
    }

    /** A line break followed by the indentation of the line the element starts on. */
    static String lineBreakWithIndent(PsiElement element) {
        if (element == null) return "\n";
        PsiElement leaf = PsiTreeUtil.prevLeaf(PsiTreeUtil.getDeepestFirst(element));
        while (leaf != null && leaf.getTextLength() == 0) leaf = PsiTreeUtil.prevLeaf(leaf);
        if (leaf instanceof PsiWhiteSpace) {
            String text = leaf.getText();
            int newline = text.lastIndexOf('\n');
            if (newline >= 0) return "\n" + text.substring(newline + 1);
        }
        return "\n";
    }
}
