// Stand-in for the Groovy plug-in's GrArgumentList: the arguments of a call in parentheses.
package org.jetbrains.plugins.groovy.lang.psi.api.auxiliary;

import com.intellij.psi.PsiElement;

public interface GrArgumentList extends PsiElement {
}
