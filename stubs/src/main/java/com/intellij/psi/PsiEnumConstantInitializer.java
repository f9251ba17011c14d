// Stand-in for the IntelliJ Platform's PsiEnumConstantInitializer: the body of an enum constant.
package com.intellij.psi;

public interface PsiEnumConstantInitializer extends PsiAnonymousClass {
}
