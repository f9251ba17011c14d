// Stand-in for the YAML plug-in's ModelAccess: gives the root field of a YAML document's schema.
package org.jetbrains.yaml.meta.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.psi.YAMLDocument;

public interface ModelAccess {
    @Nullable Field getRoot(@NotNull YAMLDocument document);
}
