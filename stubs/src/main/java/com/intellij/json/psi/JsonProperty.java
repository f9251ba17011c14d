// Stand-in for the JSON plug-in's JsonProperty: a "name": value pair of an object.
package com.intellij.json.psi;

import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JsonProperty extends JsonElement, PsiNamedElement {
    @Override
    @NotNull String getName();

    @NotNull JsonValue getNameElement();

    @Nullable JsonValue getValue();
}
