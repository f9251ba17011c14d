// Stand-in for the Kotlin plug-in's KtTypeParameterListOwner: a declaration that may declare type parameters.
package org.jetbrains.kotlin.psi;

import java.util.List;

public interface KtTypeParameterListOwner extends KtNamedDeclaration {
    KtTypeParameterList getTypeParameterList();

    default List<KtTypeParameter> getTypeParameters() {
        KtTypeParameterList list = getTypeParameterList();
        return list == null ? List.of() : list.getParameters();
    }
}
