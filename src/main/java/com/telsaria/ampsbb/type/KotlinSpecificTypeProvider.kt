/*
 * Converts a type to its counterpart in the target language using the Kotlin compiler's class map.
 * For Kotlin, Java classes, boxed primitives, void and arrays get Kotlin names; for Java, Kotlin
 * names map back to Java ones. replacePlatformTypes first rewrites generic arguments recursively,
 * then the outer type, and rebuilds the class type with the new arguments. Names with no mapping
 * keep the input type.
 */
package com.telsaria.ampsbb.type

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.PlatformSpecificTypeProvider
import com.telsaria.ampjpb.util.isPrimitive
import com.telsaria.ampjpb.util.isVoid
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampjpb.util.toPsiType
import com.intellij.lang.Language
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiArrayType
import com.intellij.psi.PsiPrimitiveType
import com.intellij.psi.PsiType
import com.intellij.psi.util.PsiTypesUtil
import org.jetbrains.kotlin.builtins.jvm.JavaToKotlinClassMap
import org.jetbrains.kotlin.idea.KotlinLanguage
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.name.FqNameUnsafe

class KotlinSpecificTypeProvider(val project: Project) : PlatformSpecificTypeProvider {

    override fun getPlatformSpecificType(language: Language, psiType: PsiType, nullable: Boolean): PsiType {
        return replacePlatformTypes(psiType, language, nullable)
    }

    private fun platformSpecificType(psiType: PsiType, language: Language, nullable: Boolean = false): PsiType {
        return when (language) {
            is KotlinLanguage -> {
                // An array becomes bare kotlin.Array here; replacePlatformTypes adds the element
                // type afterwards.
                val kotlinPsiType = when (psiType) {
                    is PsiArrayType -> {
                        "kotlin.Array".toPsiType(project)
                    }
                    else -> {
                        val type = when {
                            psiType.isVoid() -> {
                                "kotlin.Unit".toPsiType(project)
                            }
                            else -> {
                                val psiClassFqn = when {
                                    // A primitive is boxed first because the map is keyed by class
                                    // names: int gives java.lang.Integer, which maps to
                                    // kotlin.Int.
                                    psiType.isPrimitive -> {
                                        PsiTypesUtil.boxIfPossible(psiType.canonicalText)!!
                                    }
                                    else -> {
                                        Fqn.ofType(psiType).externalFullName
                                    }
                                }
                                JavaToKotlinClassMap.mapJavaToKotlin(FqName(psiClassFqn))?.asSingleFqName()?.asString()?.let {
                                    // A trailing ? marks the name nullable, so java.lang.String
                                    // with nullable set gives kotlin.String?.
                                    if (nullable) "$it?" else it
                                }?.toPsiType(project)
                            }
                        }
                        type
                    }
                }
                kotlinPsiType ?: psiType
            }
            is JavaLanguage -> {
                // Maps in reverse, so kotlin.String gives java.lang.String; nullable is not used
                // in this branch.
                val psiClassFqn = Fqn.ofType(psiType).externalFullName
                JavaToKotlinClassMap.mapKotlinToJava(FqNameUnsafe(psiClassFqn))?.asSingleFqName()?.asString()?.toPsiType(project)
                        ?: psiType
            }
            else -> {
                psiType
            }
        }
    }

    private fun replacePlatformTypes(psiType: PsiType, language: Language, nullable: Boolean): PsiType {
        // Every generic argument is converted by name, recursively and never nullable, before the
        // outer type.
        val platformParameterTypes = Fqn.ofType(psiType).generics.map {
            replacePlatformTypes(it.getName(true).toPsiType(project), language, false)
        }.toTypedArray()
        // Called with nullable, so the outer type's "?" applies here; a primitive stays
        // non-nullable, since a Java primitive parameter takes no null.
        val platformSpecificType = platformSpecificType(psiType, language, nullable && psiType !is PsiPrimitiveType)
        // For a Kotlin array the element type is converted separately and written as a type
        // argument, so int[] becomes kotlin.Array<kotlin.Int>; this return skips the rebuild
        // below.
        if (psiType is PsiArrayType && language == KotlinLanguage.INSTANCE) {
            val componentType = psiType.componentType
            val platformComponentType = platformSpecificType(componentType, language, nullable)
            return "${platformSpecificType.canonicalText}<${platformComponentType.canonicalText}>".toPsiType(project)
        }
        // If the converted type resolves to a class, a new type is built from that class with the
        // converted arguments; otherwise the converted type is returned as is.
        return platformSpecificType.toPsiClass(project)?.let {
            JavaPsiFacade.getElementFactory(project).createType(it, *platformParameterTypes)
        } ?: platformSpecificType
    }
}
