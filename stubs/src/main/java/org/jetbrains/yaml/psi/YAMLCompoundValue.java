// Stand-in for the YAML plug-in's YAMLCompoundValue: a value made of other values (mapping or sequence).
package org.jetbrains.yaml.psi;

public interface YAMLCompoundValue extends YAMLValue {
}
