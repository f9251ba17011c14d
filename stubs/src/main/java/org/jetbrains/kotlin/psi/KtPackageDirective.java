// Stand-in for the Kotlin plug-in's KtPackageDirective: the package line of a Kotlin file: the keyword and the package name.
package org.jetbrains.kotlin.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.kotlin.KtNodeTypes;
import org.jetbrains.kotlin.lexer.KtTokens;
import org.jetbrains.kotlin.name.FqName;

public class KtPackageDirective extends KtElementImpl {
    public KtPackageDirective(ASTNode node) { super(node); }

    public static KtPackageDirective of(Project project, FqName fqName) {
        return (KtPackageDirective) inHolder(project, KtNodeTypes.PACKAGE_DIRECTIVE, leaf(KtTokens.PACKAGE_KEYWORD, "package"), " ",
            leaf(KtTokens.CODE, fqName.asString()), "\n");
    }

    public FqName getFqName() {
        PsiElement name = findToken(KtTokens.CODE);
        return name == null ? FqName.ROOT : new FqName(name.getText().trim());
    }
}
