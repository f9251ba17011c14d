// Stand-in for UAST's UExpression: an expression of the language-neutral tree, with its value and type where known.
package org.jetbrains.uast;

import com.intellij.psi.PsiType;

import java.util.Collections;
import java.util.List;

public interface UExpression extends UElement, UAnnotated {
    default Object evaluate() {
        // Always null in this stub; UAST's evaluate asks the language's UAST plug-in to evaluate
        // the expression.
        return null;
    }

    default PsiType getExpressionType() {
        return null;
    }

    @Override
    default List<UAnnotation> getUAnnotations() {
        return Collections.emptyList();
    }
}
