// Stand-in for the YAML plug-in's YAMLQuotedText: a single- or double-quoted scalar.
package org.jetbrains.yaml.psi;

public interface YAMLQuotedText extends YAMLScalar {
    boolean isSingleQuote();
}
