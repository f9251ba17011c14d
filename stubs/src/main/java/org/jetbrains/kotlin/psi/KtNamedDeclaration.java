// Stand-in for the Kotlin plug-in's KtNamedDeclaration: a declaration with a name.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiNameIdentifierOwner;
import org.jetbrains.kotlin.name.FqName;
import org.jetbrains.kotlin.name.Name;

public interface KtNamedDeclaration extends KtDeclaration, PsiNameIdentifierOwner {
    default Name getNameAsName() { String name = getName(); return name == null ? null : Name.identifier(name); }

    default Name getNameAsSafeName() { String name = getName(); return name == null ? Name.special("<no name provided>") : Name.identifier(name); }

    FqName getFqName();
}
