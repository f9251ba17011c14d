// Stand-in for the IntelliJ Platform's PsiClassInitializer: an instance or static initializer block.
package com.intellij.psi;

public interface PsiClassInitializer extends PsiMember {
    PsiClassInitializer[] EMPTY_ARRAY = new PsiClassInitializer[0];

    PsiCodeBlock getBody();
}
