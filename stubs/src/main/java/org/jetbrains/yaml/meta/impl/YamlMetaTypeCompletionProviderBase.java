// Stand-in for the YAML plug-in's YamlMetaTypeCompletionProviderBase: completes keys and values from the schema.
package org.jetbrains.yaml.meta.impl;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.meta.model.CompletionContext;
import org.jetbrains.yaml.meta.model.Field;
import org.jetbrains.yaml.meta.model.YamlMetaClass;
import org.jetbrains.yaml.meta.model.YamlScalarType;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLScalar;

public abstract class YamlMetaTypeCompletionProviderBase extends CompletionProvider<CompletionParameters> {
    protected abstract @Nullable YamlMetaTypeProvider getMetaTypeProvider(@NotNull CompletionParameters params);

    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
        YamlMetaTypeProvider provider = getMetaTypeProvider(parameters);
        if (provider == null) return;
        PsiElement element = parameters.getPosition();
        while (element != null && !(element instanceof YAMLScalar) && !(element instanceof YAMLKeyValue)
                && !(element instanceof YAMLMapping)) {
            element = element.getParent();
        }
        if (element instanceof YAMLScalar scalar && scalar.getParent() instanceof YAMLKeyValue
                && provider.getMetaType(scalar) instanceof YamlScalarType scalarType) {
            result.addAllElements(scalarType.getValueLookups(scalar, new CompletionContext(parameters)));
            return;
        }
        YAMLMapping mapping = element instanceof YAMLKeyValue keyValue ? keyValue.getParentMapping()
                : element instanceof YAMLMapping m ? m : null;
        if (mapping == null || !(provider.getMetaType(mapping) instanceof YamlMetaClass metaClass)) return;
        for (Field feature : metaClass.getFeatures()) {
            if (feature.isAnyNameAllowed() || mapping.getKeyValueByKey(feature.getName()) != null) continue;
            // Keys are offered by name alone, with no insert handler; the plug-in's provider
            // builds key lookups that also insert the colon and lay out the value.
            result.addElement(LookupElementBuilder.create(feature.getName()).withTypeText(feature.getDefaultType().getDisplayName()));
        }
    }
}
