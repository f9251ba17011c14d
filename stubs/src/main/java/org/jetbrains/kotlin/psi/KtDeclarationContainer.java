// Stand-in for the Kotlin plug-in's KtDeclarationContainer: a file, class body or script holding declarations.
package org.jetbrains.kotlin.psi;

import java.util.List;

public interface KtDeclarationContainer {
    List<KtDeclaration> getDeclarations();
}
