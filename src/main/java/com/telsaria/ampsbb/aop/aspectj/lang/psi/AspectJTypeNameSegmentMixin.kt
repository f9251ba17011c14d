/*
 * Builds the references for one segment of a dotted type name in a pointcut. Inside a reference
 * pointcut, the last segment points at a pointcut method, qualified by the earlier segments joined
 * with dots. Each earlier segment points at a type named by the prefix that ends with it.
 * Elsewhere, the prefix is rebuilt by walking back over siblings, and the segment gets no
 * reference when a wildcard comes before it.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi

import com.intellij.extapi.psi.ASTWrapperPsiElement
import com.intellij.lang.ASTNode
import com.intellij.psi.PsiReference
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypes.DOT
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypes.DOTDOT
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypes.STAR
import com.telsaria.ampsbb.aop.aspectj.lang.reference.AspectJPointcutMethodReference
import com.telsaria.ampsbb.aop.aspectj.lang.reference.AspectJTypeSegmentReference
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType

abstract class AspectJTypeNameSegmentMixin(node: ASTNode) : ASTWrapperPsiElement(node), AspectJTypeNameSegment {

    /**
     * The references are rebuilt on each call and depend on what kind of parent the segment has.
     */
    override fun getReferences(): Array<PsiReference> {
        val parent = this.parent
        return if (parent is AspectJReferencePointcut) refsInReferencePointcut(this, parent) else buildTypeSegmentReference(this)
    }

    /**
     * Returns null when no reference is built.
     */
    override fun getReference(): PsiReference? = references.firstOrNull()
}

/**
 * For a.b.pc, segment b gets a type reference named "a.b", and pc gets a method reference
 * qualified by "a.b". A lone pc gets an unqualified method reference.
 */
internal fun refsInReferencePointcut(segment: AspectJTypeNameSegment, refPointcut: AspectJReferencePointcut): Array<PsiReference> {
    val segments = refPointcut.typeNameSegmentList
    val idx = segments.indexOf(segment)
    // A segment missing from its parent's list gets no references.
    if (idx < 0)
        return PsiReference.EMPTY_ARRAY

    // The range covers the whole segment and is relative to the segment's own start.
    val range = TextRange(0, segment.textLength)
    val name = segments.take(idx + 1).joinToString(separator = ".") { it.text }

    return when {
        // The last segment names a pointcut method, qualified by the preceding class path when
        // there is one.
        idx == segments.size - 1 -> when {
            segments.size > 1 -> arrayOf<PsiReference>(AspectJPointcutMethodReference(segment, segments.take(idx).joinToString(separator = ".") { it.text }))
            else -> arrayOf<PsiReference>(AspectJPointcutMethodReference(segment, null))
        }
        else -> arrayOf<PsiReference>(AspectJTypeSegmentReference(segment, range, name))
    }
}

internal fun buildTypeSegmentReference(segment: AspectJTypeNameSegment): Array<PsiReference> {
    val (name, _) = buildQualifiedNameInfo(segment) ?: return PsiReference.EMPTY_ARRAY
    val range = TextRange(0, segment.textLength)

    return arrayOf<PsiReference>(AspectJTypeSegmentReference(segment, range, name))
}

// Collects the dotted name up to this segment; null when a wildcard precedes it
private fun buildQualifiedNameInfo(segment: AspectJTypeNameSegment): Pair<String, Boolean>? {
    var markWildcard = false
    val name = mutableListOf(segment.text)

    var prev: PsiElement? = segment.prevSibling
    // Walking backward, dots are skipped and each segment is prepended. The first sibling of any
    // other kind ends the walk.
    while (prev != null) {
        val type: IElementType = prev.node.elementType
        when (type) {
            DOT -> Unit
            else -> when {
                prev !is AspectJTypeNameSegment -> {
                    // For *.service.Foo, the walk from Foo reaches the star, so the function
                    // returns null and no reference is built.
                    markWildcard = type == STAR || type == DOTDOT
                    break
                }
                else -> name.add(0, prev.text)
            }
        }
        prev = prev.prevSibling
    }

    if (markWildcard) return null

    val next = segment.nextSibling
    // True when a dot and then another segment follow; buildTypeSegmentReference reads only the
    // name.
    val hasNext: Boolean = next?.let { next.node.elementType == DOT && next.nextSibling is AspectJTypeNameSegment } ?: false

    return Pair(name.joinToString(separator = "."), hasNext)
}
