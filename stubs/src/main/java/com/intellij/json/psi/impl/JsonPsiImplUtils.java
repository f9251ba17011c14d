// Stand-in for the JSON plug-in's JsonPsiImplUtils: deletes a property together with its comma.
package com.intellij.json.psi.impl;

import com.intellij.json.psi.JsonProperty;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import org.jetbrains.annotations.NotNull;

public final class JsonPsiImplUtils {
    private JsonPsiImplUtils() {
    }

    public static void delete(@NotNull JsonProperty property) {
        PsiElement comma = sibling(property, true);
        if (comma == null) comma = sibling(property, false);
        if (comma != null) comma.delete();
        property.delete();
    }

    private static PsiElement sibling(PsiElement element, boolean next) {
        PsiElement current = next ? element.getNextSibling() : element.getPrevSibling();
        while (current instanceof PsiWhiteSpace) current = next ? current.getNextSibling() : current.getPrevSibling();
        return current != null && ",".equals(current.getText()) ? current : null;
    }
}
