package com.telsaria.ampjpb.backend.ed.indexing

import com.intellij.psi.PsiClass

/**
 * Custom type model that carries only a class and never maps a Java type, so javaTypeFqn is always
 * null.
 */
class JdbcCodeCustomTypeModel(
    override val typeClass: PsiClass,
) : CustomTypeModel {
    override val javaTypeFqn: String?
        get() = null;
}
