// Stand-in for the YAML plug-in's YamlArrayType: a list whose items have one type.
package org.jetbrains.yaml.meta.model;

import org.jetbrains.annotations.NotNull;

public class YamlArrayType extends YamlMetaType {
    private final YamlMetaType elementType;

    public YamlArrayType(@NotNull YamlMetaType elementType) {
        super("array:" + elementType.getTypeName(), "array of " + elementType.getDisplayName());
        this.elementType = elementType;
    }

    public @NotNull YamlMetaType getElementType() {
        return elementType;
    }
}
