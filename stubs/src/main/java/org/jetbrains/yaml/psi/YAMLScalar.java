// Stand-in for the YAML plug-in's YAMLScalar: a scalar value.
package org.jetbrains.yaml.psi;

import org.jetbrains.annotations.NotNull;

public interface YAMLScalar extends YAMLValue {
    /** The value the scalar stands for: quotes taken off and escapes resolved. */
    @NotNull String getTextValue();
}
