// Stand-in for the Kotlin plug-in's KtImportDirective: one import line: the keyword, the imported name and an optional alias.
package org.jetbrains.kotlin.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.kotlin.KtNodeTypes;
import org.jetbrains.kotlin.lexer.KtTokens;
import org.jetbrains.kotlin.name.FqName;
import org.jetbrains.kotlin.name.Name;
import org.jetbrains.kotlin.resolve.ImportPath;

public class KtImportDirective extends KtElementImpl {
    public KtImportDirective(ASTNode node) { super(node); }

    public static KtImportDirective of(Project project, ImportPath path) {
        return (KtImportDirective) inHolder(project, KtNodeTypes.IMPORT_DIRECTIVE, leaf(KtTokens.IMPORT_KEYWORD, "import"), " ",
            leaf(KtTokens.CODE, path.getPathStr()),
            path.getAlias() == null ? null : " as ", path.getAlias() == null ? null : leaf(KtTokens.IDENTIFIER, path.getAlias().asString()));
    }

    public ImportPath getImportPath() {
        PsiElement name = findToken(KtTokens.CODE);
        if (name == null) return null;
        String text = name.getText().trim();
        boolean all = text.endsWith(".*");
        PsiElement alias = findToken(KtTokens.IDENTIFIER);
        return new ImportPath(new FqName(all ? text.substring(0, text.length() - 2) : text), all, alias == null ? null : Name.identifier(alias.getText()));
    }

    public FqName getImportedFqName() { ImportPath p = getImportPath(); return p == null ? null : p.getFqName(); }
    public boolean isAllUnder() { ImportPath p = getImportPath(); return p != null && p.isAllUnder(); }
    public String getAliasName() { ImportPath p = getImportPath(); return p == null || p.getAlias() == null ? null : p.getAlias().asString(); }
}
