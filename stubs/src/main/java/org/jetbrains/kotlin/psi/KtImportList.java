// Stand-in for the Kotlin plug-in's KtImportList: the import lines of a Kotlin file.
package org.jetbrains.kotlin.psi;

import java.util.List;

public class KtImportList extends KtElementImpl {
    public KtImportList(com.intellij.lang.ASTNode node) { super(node); }

    public List<KtImportDirective> getImports() { return findChildrenByClass(KtImportDirective.class); }
}
