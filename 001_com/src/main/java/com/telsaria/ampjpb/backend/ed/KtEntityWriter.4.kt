package com.telsaria.ampjpb.backend.ed

import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.util.AttributeUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import java.util.LinkedList
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.getOrCreateBody
import org.jetbrains.kotlin.psi.psiUtil.findPropertyByName

open class KtEntityWriter : EntityWriter {

    companion object {
        private val log = Logger.getInstance(KtEntityWriter::class.java)
    }

    private lateinit var newLine: PsiElement

    private fun fieldsToPsi(entity: Entity, entityClass: KtClassOrObject) {
        // Unused fields are deleted first so that they are neither matched as existing properties
        // nor counted when sorting.
        deleteUnusedFields(entity, entityClass)

        val existingProps = getExistingFields(entity, entityClass)

        var start = System.currentTimeMillis()
        for ((attr, field) in existingProps) {
            modifyAttribute(entity, attr, field)
        }
        log.debug("[perf] EntitySourceParser.modifyAttribute(all attributes)." +
                " Size: ${existingProps.size}. Time: ${System.currentTimeMillis() - start} ms")

        // Add new attributes to class
        val propsToInsert = getPropsToInsert(entity, existingProps)
        for (propToInsert in propsToInsert) {
            val psiProp = generateProperty(entityClass, entity, propToInsert, null)

            // A property that stands for a to-do entry is only used to build the comment, and is
            // then removed from the class.
            if (psiProp != null && propToInsert.isTodoComment()) {
                addCommentAttribute(entityClass, propToInsert, psiProp)
                psiProp.delete()
            }
        }

        start = System.currentTimeMillis()
        sortAttributes(entity, entityClass)
        start = System.currentTimeMillis() - start
        log.debug("[perf] sortAttributes $start ms")


    }

    /**
     * Reorders class properties to follow the order of the entity attributes that have fields; a
     * property with no matching attribute keeps its relative place after the moved ones.
     */
    private fun sortAttributes(entity: Entity, entityClass: KtClassOrObject) {
        val entityAttrs = entity.getAttributesWithField()
        var props = entityClass.declarations.filterIsInstance<KtProperty>()

        var i = 0
        val size = entityAttrs.size
        while (i < size) {
            val entityAttr = entityAttrs[i]
            val sourceAttrIndex = props.indexOfFirst { it.name == entityAttr.name }
            // Acts only when the attribute sits at another index and a property exists at slot i;
            // names not found in the source return -1 and are skipped.
            if (sourceAttrIndex != i && sourceAttrIndex >= 0 && i < props.size) {
                moveProperty(entityClass, props[sourceAttrIndex], props[i])
                // Moving deletes and re-adds PSI, so the property list is rebuilt after each move
                // so that later indices point at live elements.
                props = entityClass.declarations.filterIsInstance<KtProperty>()
            }
            i++
        }

    }

    private fun moveProperty(entityClass: KtClassOrObject, movingProp: KtProperty, propToInsertBefore: KtProperty) {
        // The copy is taken before the delete, because an element that has been deleted cannot be
        // copied or inserted again.
        val copyField = movingProp.copy() as KtProperty
        movingProp.delete()
        val anchor: PsiElement? = propToInsertBefore
        val firstDeclaration = if (anchor == null) entityClass.declarations.firstOrNull() else null

        val declaration = if (anchor == null && firstDeclaration == null) {
            entityClass.getOrCreateBody().run {
                val rBrace = rBrace ?: lastChild!!
                val lBrace = PsiTreeUtil.skipSiblingsBackward(rBrace, PsiWhiteSpace::class.java)
                // If an error element follows the opening brace, the property goes before that
                // brace element instead of after it.
                if (lBrace?.nextSibling is PsiErrorElement) {
                    addBefore(copyField, lBrace)
                } else {
                    addAfter(copyField, lBrace)
                }
            }
        } else {
            val anchorAfter = anchor ?: firstDeclaration!!
            entityClass.getOrCreateBody().addBefore(copyField, anchorAfter)
        }
        (declaration as KtProperty).apply {
            // Each moved property is followed by the shared line-break element, so it does not end
            // up on the same line as the next declaration.
            parent.addAfter(newLine, this)
        }
    }

    private fun methodBasedAttributesToSource(entity: Entity, entityClass: KtClassOrObject) {
        // Collect getters, skipping those backed by a non-persistent property
        val getterMethods = ArrayList<KtNamedFunction>()
        for (function in entityClass.declarations.filterIsInstance<KtNamedFunction>()) {
            function.name?.let {
                if (isEntityAttributeMethod(function)) {
                    val correspondingField = entityClass.findPropertyByName(it.getterToProperty())
                    // A getter whose same-named property is not persistent is not treated as a
                    // method-based attribute.
                    if (correspondingField is KtProperty && !AttributeUtil.isPersistent(correspondingField.propertyToJavaField())) {
                        return@let
                    }
                    getterMethods.add(function)
                }
            }
        }
        // Transient attributes without a field are method-based
        val methodBasedAttributes = entity.attributes.filter { it.isTransient && !it.isCreateField }

        // If nothing found at all, then there is nothing to modify or insert
        if (getterMethods.isEmpty() && methodBasedAttributes.isEmpty()) {
            return
        }
        // Match existing getters with method-based attributes:
        // matched getters are modified, the rest are removed.
        val nameToFunMap = getterMethods.associateBy { it.name!!.getterToProperty() }
        val nameToAttrMap = methodBasedAttributes.associateBy { it.name!! }

        // Getters with a matching transient attribute are updated and all other collected getters
        // are deleted.
        val (toModify, toRemove) = nameToFunMap.entries.partition {
            nameToAttrMap.containsKey(it.key)
        }

        for ((attrName, ktFunction) in toModify) {
            val attr = nameToAttrMap[attrName]!!
            modifyMethodBasedAttribute(entity, attr, ktFunction)
        }


        val methodNamesToRemove = HashSet<String>()
        for ((_, psiFun) in toRemove) {
            psiFun.delete()
            methodNamesToRemove.add(psiFun.name!!)
        }
        val methods = entity.methods
        // Methods whose getters were deleted are also removed from the entity model, so the model
        // matches the source.
        methods.removeIf { method ->
            method.name in methodNamesToRemove
        }
        val methodsToInsert = LinkedList<String>()

        // Only attributes with no existing getter get one generated; a method already in
        // entity.methods is not added a second time.
        for ((attrName, attribute) in nameToAttrMap) {
            // Generate method for attributes that has yet not method for them
            if (attrName !in nameToFunMap) {
                val getter = generateGetter(entity, attribute, entityClass)
                val method = getter.method
                if (method !in entity.methods) {
                    entity.methods.add(method)
                }
                methodsToInsert.add(getter.implementation)
            }
        }

        insertMethods(entityClass, methodsToInsert)
    }

    /**
     * Open so that subclasses can widen or narrow which functions count as attribute getters.
     */
    open fun isEntityAttributeMethod(function: KtNamedFunction): Boolean {
        return function.name?.isGetter() ?: false
    }


}
