// Stand-in for the Kotlin plug-in's KtImportDirective: one import line, holding the path it imports.
package org.jetbrains.kotlin.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.kotlin.name.FqName;
import org.jetbrains.kotlin.resolve.ImportPath;

public class KtImportDirective extends KtElementImpl {
    private ImportPath importPath;

    protected KtImportDirective() {}

    public static KtImportDirective of(Project project, ImportPath importPath) {
        KtImportDirective directive = new KtImportDirective();
        directive.importPath = importPath;
        directive.init(project, "import " + importPath.getPathStr() + (importPath.getAlias() == null ? "" : " as " + importPath.getAlias().asString()));
        return directive;
    }

    @Override public PsiElement copy() { return of(getProject(), importPath); }

    public ImportPath getImportPath() { return importPath; }
    public FqName getImportedFqName() { return importPath == null ? null : importPath.getFqName(); }
    public boolean isAllUnder() { return importPath != null && importPath.isAllUnder(); }
    public String getAliasName() { return importPath == null || importPath.getAlias() == null ? null : importPath.getAlias().asString(); }
}
