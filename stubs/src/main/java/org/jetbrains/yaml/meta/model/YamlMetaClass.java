// Stand-in for the YAML plug-in's YamlMetaClass: an object type with named features (keys).
package org.jetbrains.yaml.meta.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YamlMetaClass extends YamlMetaType {
    private final List<Field> features = new ArrayList<>();

    public YamlMetaClass(@NotNull String typeName, @NotNull String displayName) {
        super(typeName, displayName);
    }

    public @NotNull Field addFeature(@NotNull Field field) {
        features.add(field);
        return field;
    }

    public @NotNull List<Field> getFeatures() {
        return Collections.unmodifiableList(features);
    }

    /** The feature of that name, else the one that takes any name, else null. */
    public @Nullable Field findFeatureByName(@NotNull String name) {
        Field anyName = null;
        for (Field feature : features) {
            if (feature.isAnyNameAllowed()) {
                if (anyName == null) anyName = feature;
            } else if (feature.getName().equals(name)) {
                return feature;
            }
        }
        return anyName;
    }
}
