// Stand-in for the Kotlin plug-in's KtCallElement: a call, annotation entry or super-type call with arguments.
package org.jetbrains.kotlin.psi;

import java.util.ArrayList;
import java.util.List;

public interface KtCallElement extends KtElement {
    KtExpression getCalleeExpression();

    KtValueArgumentList getValueArgumentList();

    default List<KtLambdaArgument> getLambdaArguments() { return List.of(); }

    default List<? extends KtValueArgument> getValueArguments() {
        List<KtValueArgument> result = new ArrayList<>();
        KtValueArgumentList list = getValueArgumentList();
        if (list != null) result.addAll(list.getArguments());
        result.addAll(getLambdaArguments());
        return result;
    }

    KtTypeArgumentList getTypeArgumentList();

    default List<KtTypeProjection> getTypeArguments() {
        KtTypeArgumentList list = getTypeArgumentList();
        return list == null ? List.of() : list.getArguments();
    }
}
