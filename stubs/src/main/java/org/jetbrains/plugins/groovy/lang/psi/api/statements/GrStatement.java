// Stand-in for the Groovy plug-in's GrStatement: a Groovy statement.
package org.jetbrains.plugins.groovy.lang.psi.api.statements;

import com.intellij.psi.PsiElement;

public interface GrStatement extends PsiElement {
}
