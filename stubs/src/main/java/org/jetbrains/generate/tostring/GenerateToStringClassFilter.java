// Stand-in for the IntelliJ Platform's GenerateToStringClassFilter: lets plug-ins refuse toString generation for a class.
package org.jetbrains.generate.tostring;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiClass;

public interface GenerateToStringClassFilter {
    ExtensionPointName<GenerateToStringClassFilter> EP_NAME = ExtensionPointName.create("com.intellij.generation.toStringClassFilter");

    boolean canGenerateToString(PsiClass psiClass);
}
