// Stand-in for the YAML plug-in's YamlScalarType: a scalar type, with the values completion offers for it.
package org.jetbrains.yaml.meta.model;

import com.intellij.codeInsight.lookup.LookupElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.psi.YAMLScalar;

import java.util.Collections;
import java.util.List;

public abstract class YamlScalarType extends YamlMetaType {
    protected YamlScalarType(@NotNull String typeName, @NotNull String displayName) {
        super(typeName, displayName);
    }

    public @NotNull List<? extends LookupElement> getValueLookups(@NotNull YAMLScalar insertedScalar, @Nullable CompletionContext completionContext) {
        return Collections.emptyList();
    }
}
