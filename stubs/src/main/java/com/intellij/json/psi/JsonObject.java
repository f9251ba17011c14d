// Stand-in for the JSON plug-in's JsonObject: "{...}" with its properties.
package com.intellij.json.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface JsonObject extends JsonContainer {
    @NotNull List<JsonProperty> getPropertyList();

    default @Nullable JsonProperty findProperty(@NotNull String name) {
        for (JsonProperty property : getPropertyList()) {
            if (property.getName().equals(name)) return property;
        }
        return null;
    }
}
