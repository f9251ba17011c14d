/*
 * Folds Spring property placeholders inside value strings so that the editor shows what each
 * placeholder resolves to. buildFoldRegions gathers candidate literals from the file and asks
 * PropertyResolverService for the placeholder ranges in each one. It emits one collapsed fold per
 * range. For each fold, the editor later calls getPlaceholderText with that node and range, which
 * re-reads the placeholder, resolves it in the element's module, and shortens and escapes the
 * result. Both methods re-derive the value's position with PropertyUtils.value, so they must agree
 * on where the value starts.
 */
package com.telsaria.ampsbb.properties

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.SourceLanguageUtil
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.properties.resolver.PropertyResolverService
import com.intellij.lang.ASTNode
import com.intellij.lang.folding.FoldingBuilderEx
import com.intellij.lang.folding.FoldingDescriptor
import com.intellij.lang.properties.psi.impl.PropertyValueImpl
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.FoldingGroup
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.impl.YAMLPlainTextImpl

class PropertiesFoldingBuilder : FoldingBuilderEx(), DumbAware {

    override fun buildFoldRegions(root: PsiElement, document: Document, quick: Boolean): Array<FoldingDescriptor> {
        val project = root.project
        // No folds are built while the project is disposed or indexing, or when
        // HProjectUtils.hasUltimateSubscription() is true; the index check is needed because the
        // class is DumbAware and may be called during indexing.
        if (project.isDisposed || DumbService.isDumb(project) || HProjectUtils.hasUltimateSubscription()) return arrayOf()

        val group = FoldingGroup.newGroup("\${}")
        val literalExpressions = mutableListOf<PsiElement>()
        if (SourceLanguageUtil.isJvm(root)) {
            // Only the first attribute of each annotation named Value is used, whatever its
            // attribute name; annotations without attributes contribute nothing.
            literalExpressions += PsiTreeUtil.findChildrenOfType(root, PsiAnnotation::class.java)
                    .filter { it.nameReferenceElement?.referenceName == VALUE_ANNOTATION_SHORT_NAME }
                    .mapNotNull { it.parameterList.attributes.firstOrNull()?.value }
        } else {
            // For non-JVM files, properties-file values and plain YAML scalars are scanned
            // directly.
            literalExpressions += PsiTreeUtil.findChildrenOfAnyType(root, PropertyValueImpl::class.java, YAMLPlainTextImpl::class.java)
        }

        val descriptors = mutableListOf<FoldingDescriptor>()
        for (literalExpression in literalExpressions) {
            val value = PropertyUtils.value(literalExpression) ?: continue
            val text = literalExpression.text
            // Locates the value inside the element text. For example, an element at offset 100
            // with text "${a.b}" in quotes and value ${a.b} gives offset 1, so startOffset is 101.
            val offset = text.indexOf(value)
            val startOffset = literalExpression.textRange.startOffset + offset

            descriptors += project.service<PropertyResolverService>()
                    .extractReferenceProperties(literalExpression).map {
                        // Property ranges are added to the value start. In the example, a range of
                        // 0..6 becomes the fold 101..107.
                        FoldingDescriptor(
                                literalExpression.node,
                                TextRange(
                                        startOffset + it.propertyTextRange.startOffset,
                                        startOffset + it.propertyTextRange.endOffset
                                ),
                                group
                        )
                    }
        }
        return descriptors.toTypedArray()
    }

    override fun getPlaceholderText(node: ASTNode, textRange: TextRange): String {
        val retTxt = DEFAULT_PLACEHOLDER_TEXT
        val psiElement = node.psi
        val project = psiElement.project

        // Elements that yield no property value get the default placeholder.
        PropertyUtils.value(psiElement) ?: return retTxt

        val startOffset = psiElement.textRange.startOffset
        val elementText = psiElement.text
        val startIndex = textRange.startOffset - startOffset
        val endIndex = textRange.endOffset - startOffset

        // The range is mapped back into the element text and rejected if it falls outside it, for
        // example after the text has been edited since the fold was built.
        if (startIndex < 0 || startIndex > endIndex || endIndex > elementText.length) {
            return retTxt
        }

        val rangeText = elementText.substring(startIndex, endIndex)
        val matcher = PropertyResolverService.PROPERTIES_PATTERN.matcher(rangeText)
        // Only the first pattern match in the folded text is resolved, and it is used whole as
        // group(0).
        if (!matcher.find()) return retTxt

        val properties = matcher.group(0)

        val resolverService = project.service<PropertyResolverService>()
        var place = resolverService.resolvePropertyValue(properties, psiElement.module())
        // Long values are cut to 40 characters plus "...", so a 50-character value shows as 43
        // characters.
        if (place.length > 40) {
            place = place.take(40) + "..."
        }

        // Newlines and double quotes are escaped so the placeholder stays on one line and reads as
        // string content.
        return place.replace("\n", "\\n").replace("\"", "\\\"")
    }

    /**
     * The node-only overload returns null because placeholder text is always computed per range in
     * the overload above.
     */
    override fun getPlaceholderText(node: ASTNode): String? = null

    /**
     * Folds start collapsed, so resolved values show as soon as the file is opened.
     */
    override fun isCollapsedByDefault(node: ASTNode) = true

    companion object {
        private const val VALUE_ANNOTATION_SHORT_NAME = "Value"
        private const val DEFAULT_PLACEHOLDER_TEXT = "..."
    }
}
