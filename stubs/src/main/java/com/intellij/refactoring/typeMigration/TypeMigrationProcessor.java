// Stand-in for the IntelliJ Platform's TypeMigrationProcessor: writes the new type into each root's declaration (its usages are left as they are).
package com.intellij.refactoring.typeMigration;

import com.intellij.openapi.project.Project;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeElement;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.usageView.UsageInfo;

public class TypeMigrationProcessor extends BaseRefactoringProcessor {
    private final PsiElement[] roots;
    private final PsiType migrationType;

    public TypeMigrationProcessor(Project project, PsiElement[] roots, PsiType migrationType) {
        super(project);
        this.roots = roots;
        this.migrationType = migrationType;
    }

    @Override
    protected UsageInfo[] findUsages() {
        return new UsageInfo[0];
    }

    @Override
    protected void performRefactoring(UsageInfo[] usages) {
        for (PsiElement root : roots) {
            PsiTypeElement typeElement = TypeMigrationLabeler.typeElementOf(root);
            if (typeElement != null) {
                typeElement.replace(JavaPsiFacade.getElementFactory(myProject).createTypeElement(migrationType));
            }
        }
    }

    @Override
    protected String getCommandName() {
        return "Type Migration";
    }
}
