// Stand-in for the YAML plug-in's YAMLKeyValue: a "key: value" pair of a mapping.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface YAMLKeyValue extends YAMLPsiElement, PsiNamedElement {
    @Nullable PsiElement getKey();

    @NotNull String getKeyText();

    @Override
    String getName();

    @Nullable YAMLValue getValue();

    @NotNull String getValueText();

    /** Puts the value after the colon; null leaves the key with no value. */
    void setValue(@Nullable YAMLValue value);

    @Nullable YAMLMapping getParentMapping();
}
