package com.telsaria.ampjpb.backend.ed

import com.telsaria.ampintellij.backend.ed.annotation.KotlinAnnotationRenderer
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.backend.kotlin.isNullable
import com.telsaria.ampjpb.backend.kotlin.shortenReferences
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.util.KtCollectionType
import com.telsaria.ampjpb.util.isLBrace
import com.telsaria.ampjpb.util.isRBrace
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import java.util.LinkedList
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.permissions.KaAllowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.KaAllowAnalysisOnEdt
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisOnEdt
import org.jetbrains.kotlin.analysis.api.symbols.KaSymbolModality
import org.jetbrains.kotlin.idea.base.psi.getLineCount
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.getOrCreateBody
import org.jetbrains.kotlin.psi.psiUtil.getPrevSiblingIgnoringWhitespace

// Writes entity attributes into Kotlin entity classes: checks whether a property may be open,
// inserts properties and functions into a class body, and renders attribute types and annotations.
open class KtEntityWriter(
    private val project: Project,
    private val elementFactory: KtPsiFactory,
    private val annotationRenderer: KotlinAnnotationRenderer
) : EntityWriter {
    private val lines: Map<Int, PsiElement> = mapOf(
        0 to elementFactory.createNewLine(0),
        1 to elementFactory.createNewLine(1),
        2 to elementFactory.createNewLine(2)
    )
    private val newLine = lines[1]!!

    override fun generateNewAttributeAnnotations(attr: EntityAttribute, entity: Entity): List<String> {
        val annotations = LinkedList<String>()
        for (attrAnnotation in attrAnnotations.values) {
            if (attrAnnotation.isInsert(attr, entity)) {
                val model = attrAnnotation.generateModel(attr, entity, project)
                annotations.add(annotationRenderer.render(model))
            }
        }

        if (!attr.unknownAnnotations.isEmpty()) {
            // Unknown annotations are copied and reversed before being appended after the
            // generated annotations.
            val unknownAnnotations: MutableList<String> = ArrayList<String>(attr.unknownAnnotations.values)
            unknownAnnotations.reverse()
            annotations.addAll(unknownAnnotations)
        }

        return annotations
    }

    /**
     * A mandatory basic datatype that is not a Kotlin primitive becomes a non-null lateinit
     * property. Every other attribute gets a typed var with an initializer.
     */
    override fun generateNewAttributeCode(attribute: EntityAttribute, entity: Entity, context: KtElement): String? {
        return if (
            attribute.isMandatory &&
            (attribute.type as? Datatypes.BasicDatatype)?.isKotlinPrimitive == false
        ) {
            "lateinit var ${attribute.name}: ${renderNonNullableType(attribute, context)}"
        } else {
            attribute.run {
                "var $name: ${renderType(this, context)} = ${renderInitializer(this)}"
            }
        }
    }

    @OptIn(KaAllowAnalysisFromWriteAction::class, KaAllowAnalysisOnEdt::class)
    open fun shouldBeOpen(addedProperty: KtDeclaration): Boolean {
        // Analysis is allowed inside a write action and on the EDT because callers invoke this
        // while editing PSI.
        return allowAnalysisFromWriteAction {
            allowAnalysisOnEdt {
                analyze(addedProperty) {
                    // The result is true when the symbol's modality is anything other than OPEN.
                    addedProperty.symbol.modality != KaSymbolModality.OPEN
                }
            }
        }
    }

    fun addProperty(entityClass: KtClassOrObject, generatedField: KtDeclaration, offsetPosition: Int?): KtDeclaration {
        val lastProperty = entityClass.declarations.filterIsInstance<KtProperty>().lastOrNull()
        var anchor = if (offsetPosition != null) {
            entityClass.containingFile.findElementAt(offsetPosition)?.getPrevSiblingIgnoringWhitespace(true) ?: lastProperty
            ?: entityClass.getOrCreateBody().lBrace
        } else {
            lastProperty ?: entityClass.getOrCreateBody().lBrace
        }
        // An anchor found from the offset may sit outside the class body, for example in another
        // class or in the file header; in that case insertion falls back to the end of the body.
        if (anchor?.parent != entityClass.getOrCreateBody()) {
            anchor = entityClass.getOrCreateBody().rBrace
        }
        //place new property after the last entity field

        if (anchor.isRBrace()) {
            // The new declaration goes before the closing brace, so the element just before the
            // brace becomes the anchor.
            anchor = anchor?.prevSibling
        }
        val after = anchor?.nextSibling
        if (!anchor.isLBrace() && after is PsiWhiteSpace) {
            anchor = after
            //if there is only one line between field fields, add an empty line
            if (after.getLineCount() == 1) {
                // Inserts one extra newline after a single-line gap, so the new declaration is
                // separated from the one above it by an empty line.
                anchor = after.parent.addAfter(newLine, after)
            }
            // Whitespace spanning more than three lines shrinks to two fewer lines; a gap of five
            // lines becomes three, and the new newline element becomes the anchor.
            if (after.getLineCount() > 3) {
                anchor = replaceWhiteSpace(after, after.getLineCount() - 2)
            }
        }


        val addedDecl: KtDeclaration = entityClass.addDeclarationAfter(generatedField, anchor)
        val newAddedDecl = addedDecl.shortenReferences()
        val beforeAddedDecl = newAddedDecl.prevSibling
        // A declaration directly adjacent with no whitespace between gets one newline so that the
        // two never share a line.
        if (beforeAddedDecl is KtDeclaration) {
            newAddedDecl.parent.addBefore(newLine, newAddedDecl)
        } else if (beforeAddedDecl is PsiWhiteSpace && beforeAddedDecl.getLineCount() < 2){
            // Tops the preceding gap up to two lines: a gap of zero lines gets lines[2], and a gap
            // of one line gets lines[1].
            newAddedDecl.parent.addBefore(getLinesAddition(beforeAddedDecl), newAddedDecl)
        }

        val afterAddedDecl = newAddedDecl.nextSibling
        // A following gap of fewer than two lines is widened to exactly two lines, which leaves
        // one empty line after the declaration.
        if (afterAddedDecl is PsiWhiteSpace && afterAddedDecl.getLineCount() < 2) {
            replaceWhiteSpace(afterAddedDecl, 2)
        }

        return newAddedDecl
    }

    private fun replaceWhiteSpace(whiteSpace: PsiWhiteSpace, linesCount: Int): PsiElement {
        // Assumes the whitespace has a previous sibling, which becomes the anchor for the
        // replacement newline.
        val previousLine = whiteSpace.prevSibling
        whiteSpace.delete()
        previousLine.parent.addAfter(
            elementFactory.createNewLine(linesCount),
            previousLine
        )
        return previousLine.nextSibling
    }

    private fun getLinesAddition(whiteSpace: PsiWhiteSpace): PsiElement {
        // Line counts of two or more find no key and map to a plain whitespace element, though the
        // only call site passes gaps of fewer than two lines.
        return lines[2 - whiteSpace.getLineCount()] ?: elementFactory.createWhiteSpace()
    }

    private fun addFunction(entityClass: KtClassOrObject, createdMethod: KtNamedFunction) {
        //place functions after the last entity field
        addProperty(entityClass, createdMethod, null)
    }

    fun renderType(attribute: EntityAttribute, context: KtElement): String {
        return getCollectionType(attribute)?.let { collectionTypeFqn ->
            attribute.getTypeFqn(nullable = false, context).let { typeFqn ->
                if (KtCollectionType.isSame(KtCollectionType.from(collectionTypeFqn), KtCollectionType.from(typeFqn))) {
                    val generics = Fqn.ofFullName(typeFqn).generics
                    Fqn.ofFullName(collectionTypeFqn).wrap(generics).getName(true)
                } else {
                    "$collectionTypeFqn<$typeFqn>"
                }
            }
        } ?: run {
            // Non-collection types are nullable unless the context property is declared non-null,
            // and a context that is not a property counts as nullable.
            attribute.getTypeFqn((context as? KtProperty)?.isNullable() ?: true, context)
        }
    }

    companion object {
        fun getCollectionType(attribute: EntityAttribute): String? {
            return when (attribute.cardinality) {
                EntityAttribute.Cardinality.NONE -> null
                EntityAttribute.Cardinality.MANY_TO_MANY, EntityAttribute.Cardinality.ONE_TO_MANY -> "MutableList"
                EntityAttribute.Cardinality.ONE_TO_ONE, EntityAttribute.Cardinality.MANY_TO_ONE -> null
                // An attribute without a cardinality is treated as an invalid state.
                null -> throw IllegalStateException()
            }
        }

    }

    private fun renderNonNullableType(attribute: EntityAttribute, context: KtElement): String {
        // Drops the trailing nullable marker, so "Foo?" becomes "Foo".
        return renderType(attribute, context).substringBeforeLast("?")
    }



}
