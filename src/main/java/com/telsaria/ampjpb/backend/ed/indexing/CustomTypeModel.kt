package com.telsaria.ampjpb.backend.ed.indexing

import com.intellij.psi.PsiClass

/**
 * Common view of a custom type: its implementing class and the Java type it maps.
 */
interface CustomTypeModel {
    val typeClass: PsiClass?
    val javaTypeFqn: String?;
}
