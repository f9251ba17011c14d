// Stand-in for the Groovy plug-in's GroovyFile: a .groovy or .gradle file; its top-level statements.
package org.jetbrains.plugins.groovy.lang.psi;

import com.intellij.psi.PsiFile;
import org.jetbrains.plugins.groovy.lang.psi.api.util.GrStatementOwner;

public interface GroovyFile extends PsiFile, GrStatementOwner {
}
