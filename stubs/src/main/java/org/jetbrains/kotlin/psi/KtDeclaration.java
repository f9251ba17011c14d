// Stand-in for the Kotlin plug-in's KtDeclaration: a Kotlin declaration.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.kotlin.kdoc.psi.api.KDoc;

public interface KtDeclaration extends KtExpression, KtModifierListOwner {
    KtDeclaration[] EMPTY_ARRAY = new KtDeclaration[0];

    String getName();

    /** The doc comment written before the declaration. */
    default KDoc getDocComment() {
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) if (child instanceof KDoc doc) return doc;
        return null;
    }
}
