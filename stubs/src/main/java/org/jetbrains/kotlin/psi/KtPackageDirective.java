// Stand-in for the Kotlin plug-in's KtPackageDirective: the package line of a Kotlin file, holding its name.
package org.jetbrains.kotlin.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.kotlin.name.FqName;

public class KtPackageDirective extends KtElementImpl {
    private FqName fqName = FqName.ROOT;

    protected KtPackageDirective() {}

    public static KtPackageDirective of(Project project, FqName fqName) {
        KtPackageDirective directive = new KtPackageDirective();
        directive.fqName = fqName;
        directive.init(project, fqName.isRoot() ? "" : "package " + fqName.asString());
        return directive;
    }

    @Override public PsiElement copy() { return of(getProject(), fqName); }

    public FqName getFqName() { return fqName; }
}
