// Stand-in for the Kotlin plug-in's KtReference: a reference from a Kotlin element to what it names.
package org.jetbrains.kotlin.idea.references;

import com.intellij.psi.PsiPolyVariantReference;
import org.jetbrains.kotlin.psi.KtElement;

public interface KtReference extends PsiPolyVariantReference {
    @Override KtElement getElement();
}
