// Stand-in for the YAML plug-in's YAMLValue: a value (scalar, mapping or sequence).
package org.jetbrains.yaml.psi;

public interface YAMLValue extends YAMLPsiElement {
    /** The tag written before the value ("!!str", "!Ref"), or null. */
    @org.jetbrains.annotations.Nullable com.intellij.psi.PsiElement getTag();
}
