// Stand-in for the YAML plug-in's YAMLSequenceItem: one "- item" of a sequence.
package org.jetbrains.yaml.psi;

import org.jetbrains.annotations.Nullable;

public interface YAMLSequenceItem extends YAMLPsiElement {
    @Nullable YAMLValue getValue();
}
