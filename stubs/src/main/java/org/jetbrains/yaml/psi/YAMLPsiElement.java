// Stand-in for the YAML plug-in's YAMLPsiElement: an element of a YAML file's tree.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

public interface YAMLPsiElement extends PsiElement {
    /** The YAML elements directly below this one, in order. */
    List<YAMLPsiElement> getYAMLElements();
}
