/*
 * Reads a Java declaration's nullability from a fixed list of common annotations, matched by fully
 * qualified name.
 */
package com.telsaria.ampintellij.util

import com.intellij.psi.PsiModifierListOwner

/** What a declaration says about null: never null, may be null, or nothing. */
enum class PsiNullability { NOT_NULL, NULLABLE, UNSPECIFIED }

/**
 * Java callers read the arrays below as static fields.
 */
object NullabilityCommonUtils {
    /** The annotations that say a Java declaration may be null. */
    @JvmField
    val ALL_NULLABLE_ANNO_FQNS = arrayOf(
        "org.jetbrains.annotations.Nullable",
        "javax.annotation.Nullable",
        "jakarta.annotation.Nullable",
        "androidx.annotation.Nullable",
        "org.springframework.lang.Nullable",
        "org.jspecify.annotations.Nullable",
        "edu.umd.cs.findbugs.annotations.Nullable",
    )

    /** The annotations that say a Java declaration is never null. */
    @JvmField
    val ALL_NOT_NULL_ANNO_FQNS = arrayOf(
        "org.jetbrains.annotations.NotNull",
        "javax.annotation.Nonnull",
        "jakarta.annotation.Nonnull",
        "androidx.annotation.NonNull",
        "org.springframework.lang.NonNull",
        "org.jspecify.annotations.NonNull",
        "lombok.NonNull",
        "edu.umd.cs.findbugs.annotations.NonNull",
    )

    /**
     * Both lists are joined in one array, with the nullable names first.
     */
    @JvmField
    val ALL_NULLABILITY_ANNO_FQNS = ALL_NULLABLE_ANNO_FQNS + ALL_NOT_NULL_ANNO_FQNS

    /** What the declaration's nullability annotations say. */
    @JvmStatic
    fun computeJavaNullability(owner: PsiModifierListOwner): PsiNullability = owner.computeJavaNullability()

    /**
     * The JvmName keeps this member extension apart from computeJavaNullability(owner), which
     * would otherwise compile to the same JVM signature.
     */
    @JvmName("nullabilityOf")
    fun PsiModifierListOwner.computeJavaNullability(): PsiNullability = when {
        // Not-null is checked first, so a declaration that carries both kinds counts as NOT_NULL.
        ALL_NOT_NULL_ANNO_FQNS.any { hasAnnotation(it) } -> PsiNullability.NOT_NULL
        ALL_NULLABLE_ANNO_FQNS.any { hasAnnotation(it) } -> PsiNullability.NULLABLE
        else -> PsiNullability.UNSPECIFIED
    }
}
