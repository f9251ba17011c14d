// Stand-in for the YAML plug-in's YamlUnknownKeysInspectionBase: reports keys that the schema's object type lacks.
package org.jetbrains.yaml.meta.impl;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.meta.model.YamlMetaClass;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;

public abstract class YamlUnknownKeysInspectionBase extends LocalInspectionTool {
    protected abstract @Nullable YamlMetaTypeProvider getMetaTypeProvider(@NotNull ProblemsHolder holder);

    @Override
    public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
        YamlMetaTypeProvider provider = getMetaTypeProvider(holder);
        if (provider == null) return PsiElementVisitor.EMPTY_VISITOR;
        return new PsiElementVisitor() {
            @Override
            public void visitElement(@NotNull PsiElement element) {
                if (!(element instanceof YAMLKeyValue keyValue)) return;
                YAMLMapping owner = keyValue.getParentMapping();
                if (owner == null) return;
                if (provider.getMetaType(owner) instanceof YamlMetaClass metaClass
                        && metaClass.findFeatureByName(keyValue.getKeyText()) == null) {
                    PsiElement key = keyValue.getKey();
                    holder.registerProblem(key != null ? key : keyValue, "Key '" + keyValue.getKeyText() + "' is not expected here");
                }
            }
        };
    }
}
