// Stand-in for the YAML plug-in's YamlRecursivePsiElementVisitor: visits a YAML tree from the top down.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class YamlRecursivePsiElementVisitor extends YamlPsiElementVisitor {
    @Override
    public void visitElement(@NotNull PsiElement element) {
        element.acceptChildren(this);
    }
}
