// Stand-in for the Terraform plug-in's TfElementGenerator: HCL elements made from text, through the PSI file factory.
package org.intellij.terraform.config.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import org.intellij.terraform.hcl.psi.HCLProperty;
import org.jetbrains.annotations.NotNull;

public class TfElementGenerator {
    private final Project project;

    public TfElementGenerator(@NotNull Project project) {
        this.project = project;
    }

    /** A file of the text, named as a .tf file: an HCL-Terraform file. */
    public @NotNull PsiFile createDummyFile(@NotNull String content) {
        return PsiFileFactory.getInstance(project).createFileFromText("dummy.tf", content);
    }

    public @NotNull HCLProperty createProperty(@NotNull String name, @NotNull String value) {
        PsiFile file = createDummyFile(name + " = " + value);
        HCLProperty property = PsiTreeUtil.findChildOfType(file, HCLProperty.class);
        if (property == null) throw new IllegalArgumentException("Not an HCL property: " + name + " = " + value);
        return property;
    }
}
