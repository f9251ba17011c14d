// Stand-in for the Groovy plug-in's GrNamedArgument: a label: value argument.
package org.jetbrains.plugins.groovy.lang.psi.api.auxiliary;

import com.intellij.psi.PsiElement;
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.GrExpression;
import org.jetbrains.annotations.Nullable;

public interface GrNamedArgument extends PsiElement {
    @Nullable String getLabelName();

    @Nullable GrExpression getExpression();
}
