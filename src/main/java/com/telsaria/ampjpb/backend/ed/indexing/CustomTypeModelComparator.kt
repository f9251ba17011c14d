package com.telsaria.ampjpb.backend.ed.indexing

import com.google.common.collect.ComparisonChain

/**
 * Supplies a comparator that sorts custom type models mapping java.lang.Object after all others
 * and orders the rest by simple class name.
 */
class CustomTypeModelComparator {
    companion object {
        @JvmStatic
        fun getComparator(): Comparator<CustomTypeModel> {
            val javaLangObjectFqn = "java.lang.Object"
            return Comparator { m1, m2 ->
                val customTypeClass1 = m1.typeClass
                val customTypeClass2 = m2.typeClass
                // A model whose class no longer resolves compares equal to anything.
                if (customTypeClass1 != null && customTypeClass2 != null) {
                    ComparisonChain.start()
                        //java.lang.Object at the end of list
                        .compareFalseFirst(javaLangObjectFqn == m1.javaTypeFqn, javaLangObjectFqn == m2.javaTypeFqn)
                        .compare(customTypeClass1.name, customTypeClass2.name, Comparator<String?> { s1, s2 -> (s1 ?: "").compareTo(s2 ?: "") })
                        .result()
                } else 0
            }
        }
    }
}
