// Stand-in for the YAML plug-in's YamlMetaType: the type a schema gives a YAML value.
package org.jetbrains.yaml.meta.model;

import org.jetbrains.annotations.NotNull;

public abstract class YamlMetaType {
    private final String typeName;
    private final String displayName;

    protected YamlMetaType(@NotNull String typeName, @NotNull String displayName) {
        this.typeName = typeName;
        this.displayName = displayName;
    }

    public @NotNull String getTypeName() {
        return typeName;
    }

    public @NotNull String getDisplayName() {
        return displayName;
    }
}
