// Stand-in for the YAML plug-in's YamlBooleanType: true or false.
package org.jetbrains.yaml.meta.model;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.psi.YAMLScalar;

import java.util.List;

public class YamlBooleanType extends YamlScalarType {
    private static final YamlBooleanType SHARED = new YamlBooleanType();

    protected YamlBooleanType() {
        super("yaml:boolean", "boolean");
    }

    public static YamlBooleanType getSharedInstance() {
        return SHARED;
    }

    @Override
    public @NotNull List<? extends LookupElement> getValueLookups(@NotNull YAMLScalar insertedScalar, @Nullable CompletionContext completionContext) {
        return List.of(LookupElementBuilder.create("true"), LookupElementBuilder.create("false"));
    }
}
