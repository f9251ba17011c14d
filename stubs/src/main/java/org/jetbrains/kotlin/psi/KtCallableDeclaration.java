// Stand-in for the Kotlin plug-in's KtCallableDeclaration: a function, property or parameter with a type.
package org.jetbrains.kotlin.psi;

import java.util.List;

public interface KtCallableDeclaration extends KtTypeParameterListOwner {
    KtParameterList getValueParameterList();

    default List<KtParameter> getValueParameters() {
        KtParameterList list = getValueParameterList();
        return list == null ? List.of() : list.getParameters();
    }

    KtTypeReference getReceiverTypeReference();

    KtTypeReference getTypeReference();

    KtTypeReference setTypeReference(KtTypeReference typeRef);
}
