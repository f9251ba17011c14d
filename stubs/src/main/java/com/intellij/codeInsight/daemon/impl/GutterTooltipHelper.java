// Stand-in for the IntelliJ Platform's GutterTooltipHelper: the HTML tooltip of a gutter icon that lists elements.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMember;
import com.intellij.psi.presentation.java.SymbolPresentationUtil;

import java.util.Collection;

public final class GutterTooltipHelper {
    private GutterTooltipHelper() {
    }

    /** One line per element, each after the prefix; with skipFirstMember a member shows without its class. */
    public static String getTooltipText(Collection<? extends PsiElement> elements, String prefix, boolean skipFirstMember, String actionId) {
        // The actionId is ignored here, while the platform adds that action's shortcut hint to the
        // tooltip.
        StringBuilder sb = new StringBuilder("<html><body>");
        for (PsiElement element : elements) {
            if (prefix != null) sb.append(prefix);
            String text = SymbolPresentationUtil.getSymbolPresentableText(element);
            if (!skipFirstMember && element instanceof PsiMember && ((PsiMember) element).getContainingClass() != null) {
                text = ((PsiMember) element).getContainingClass().getName() + "." + text;
            }
            sb.append(text).append("<br>");
        }
        return sb.append("</body></html>").toString();
    }
}
