// Stand-in for the Kotlin plug-in's KtNamedDeclaration: a declaration with a name.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiNameIdentifierOwner;
import org.jetbrains.kotlin.name.FqName;

public interface KtNamedDeclaration extends KtDeclaration, PsiNameIdentifierOwner {
    FqName getFqName();
}
