// Stand-in for the YAML plug-in's YAMLDocument: one document of a YAML file.
package org.jetbrains.yaml.psi;

import org.jetbrains.annotations.Nullable;

public interface YAMLDocument extends YAMLPsiElement {
    @Nullable YAMLValue getTopLevelValue();
}
