// Stand-in for the YAML plug-in's YAMLMapping: a mapping of keys to values.
package org.jetbrains.yaml.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public interface YAMLMapping extends YAMLCompoundValue {
    @NotNull Collection<YAMLKeyValue> getKeyValues();

    @Nullable YAMLKeyValue getKeyValueByKey(@NotNull String keyText);

    /** The pairs of this mapping. */
    default @NotNull Collection<YAMLKeyValue> getAllProperties() {
        return getKeyValues();
    }

    /** Adds the pair, or replaces the value of the pair with the same key. */
    void putKeyValue(@NotNull YAMLKeyValue keyValueToAdd);

    void deleteKeyValue(@NotNull YAMLKeyValue keyValueToDelete);
}
