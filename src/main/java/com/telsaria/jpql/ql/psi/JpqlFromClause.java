/*
 * FROM clause that also acts as an alias host, keeping its identification variable declarations
 * and its collection member declarations in two separate lists.
 */
package com.telsaria.jpql.ql.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface JpqlFromClause extends JpqlAliasHost {
    @NotNull
    List<JpqlCollectionMemberDeclaration> getCollectionMemberDeclarationList();

    @NotNull
    List<JpqlIdentificationVariableDeclaration> getIdentificationVariableDeclarationList();
}
