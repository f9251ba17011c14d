// Stand-in for the YAML plug-in's YamlMissingKeysInspectionBase: reports mappings that lack keys the schema requires.
package org.jetbrains.yaml.meta.impl;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.meta.model.Field;
import org.jetbrains.yaml.meta.model.YamlMetaClass;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;

import java.util.ArrayList;
import java.util.List;

public abstract class YamlMissingKeysInspectionBase extends LocalInspectionTool {
    protected abstract @Nullable YamlMetaTypeProvider getMetaTypeProvider(@NotNull ProblemsHolder holder);

    @Override
    public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
        YamlMetaTypeProvider provider = getMetaTypeProvider(holder);
        if (provider == null) return PsiElementVisitor.EMPTY_VISITOR;
        return new PsiElementVisitor() {
            @Override
            public void visitElement(@NotNull PsiElement element) {
                if (!(element instanceof YAMLMapping mapping)) return;
                if (!(provider.getMetaType(mapping) instanceof YamlMetaClass metaClass)) return;
                List<String> missing = new ArrayList<>();
                for (Field feature : metaClass.getFeatures()) {
                    if (feature.isRequired() && !feature.isAnyNameAllowed() && mapping.getKeyValueByKey(feature.getName()) == null) {
                        missing.add(feature.getName());
                    }
                }
                if (missing.isEmpty()) return;
                PsiElement anchor = mapping;
                if (mapping.getParent() instanceof YAMLKeyValue owner && owner.getKey() != null) anchor = owner.getKey();
                holder.registerProblem(anchor, "Missing required key(s): " + String.join(", ", missing));
            }
        };
    }
}
