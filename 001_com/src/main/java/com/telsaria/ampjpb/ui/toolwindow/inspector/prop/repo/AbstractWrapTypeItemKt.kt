@file:JvmName("AbstractWrapTypeItemKt")

package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo

// Nests the non-null types as generics, outermost first: (A, B, C) -> A<B<C>>
fun wrapGenericTypes(vararg types: String?) =
        types.filterNotNull().reversed().fold("") { acc, s -> if (acc.isEmpty()) s else "$s<$acc>" }
