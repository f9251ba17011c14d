package com.telsaria.ampjpb.backend.ed

import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation
import com.telsaria.ampjpb.backend.kotlin.shortenReferences
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.Method
import com.telsaria.ampjpb.util.asClassFqName
import com.intellij.openapi.module.ModuleUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import java.util.LinkedList
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.permissions.KaAllowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.KaAllowAnalysisOnEdt
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisOnEdt
import org.jetbrains.kotlin.idea.base.plugin.KotlinPluginMode
import org.jetbrains.kotlin.idea.base.plugin.KotlinPluginModeProvider
import org.jetbrains.kotlin.psi.KtCallableDeclaration
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.psiUtil.isPrivate

open class KtEntityWriter(
        private val project: Project,
        private val elementFactory: KtPsiFactory) : EntityWriter {

    @OptIn(KaAllowAnalysisFromWriteAction::class, KaAllowAnalysisOnEdt::class)
    private fun modifyAttribute(entity: Entity, attribute: EntityAttribute, attrProp: KtProperty, isCommitUnknownType: Boolean = false) {
        val oldName = attrProp.name ?: return
        // Attributes of unknown type are left untouched unless the caller explicitly asks to
        // commit them.
        if (!isCommitUnknownType && attribute.isUnknownType) return
        // The property type is resolved while a write action may be running on the EDT
        val oldType = allowAnalysisFromWriteAction {
            allowAnalysisOnEdt {
                // The fully qualified name of the current type is compared later with the rendered
                // new type to decide whether the type reference must be replaced.
                analyze(attrProp) { attrProp.returnType.asClassFqName() }
            }
        }
        val newName = attribute.name
        var methodsSignatureChanged = false
        if (oldName != newName) {
            methodsSignatureChanged = true
            attrProp.setName(newName)
        }
        val newType = renderType(attribute, attrProp)
        if (oldType != newType) {
            val newTypeReference = elementFactory.createType(newType)
            // Assumes the property has an explicit type reference; a property with an inferred
            // type would fail here.
            attrProp.typeReference!!.replace(newTypeReference)
            // The default value is rewritten only when the type changed, since the old initializer
            // may not fit the new type.
            modifyValue(attribute, attrProp)
        }
        setReadOnly(attrProp, attribute.isReadOnly)
        // Runs after the rename and type replacement so the fully qualified names just inserted
        // get shortened to imports.
        shortenReferences(attrProp)
        if (!methodsSignatureChanged && attribute.isEnum) {
            // Rebuilds the Java-bean getter name from the pre-rename name, e.g. "status" gives
            // "getStatus"; an empty property name would throw here.
            val getterName = "get" + oldName.substring(0, 1).uppercase() + oldName.substring(1)
            val getterMethod = entity.methods.firstOrNull { getterName == it.name }
            // An unchanged name still needs the enum accessors regenerated when the existing
            // getter's return type no longer matches the attribute type.
            if (getterMethod != null && attribute.getTypeFqn(context = attrProp) != getterMethod.type) {
                methodsSignatureChanged = true
            }
        }
        modifyExistingAnnotations(attrProp, entity, attribute)
        attrProp.addNewAnnotations(entity, attribute)
        if (methodsSignatureChanged && attribute.isEnum) {
            if (attrProp is KtProperty) {
                val getter = attrProp.getter
                getter?.delete()
                // A private setter is kept, because it still restricts writes from outside the
                // class.
                if (attrProp.setter?.isPrivate() != true) {
                    attrProp.setter?.delete()
                }
            }
            val newMethods = LinkedList<String>()
            val getter = generateGetter(entity, attribute, attrProp)
            newMethods.add(getter.implementation)
            (entity as? EntityModel)?.methods?.add(getter.method)

            if (!attribute.isReadOnly) {
                // generateSetter in this class always returns null, so this return skips adding a
                // setter.
                val setter = generateSetter(entity, attribute, attrProp) ?: return
                newMethods.add(setter.implementation)
                (entity as? EntityModel)?.methods?.add(setter.method)
            }
        }
    }

    private fun modifyValue(attribute: EntityAttribute, attrProp: KtCallableDeclaration) {
        KtEntityAttributeUpdater.getInstance(attrProp).modifyDefaultValue(attribute, attrProp)
    }

    override fun generateGetter(
            entity: Entity,
            attribute: EntityAttribute,
            context: KtElement): MethodImpl {
        val name = attribute.name
        // Follows the JavaBean rule, so a name such as "uRL" stays "URL" instead of becoming "URL"
        // from "uRL" by plain capitalization only when the second letter is upper case.
        val upped = StringUtil.capitalizeWithJavaBeanConvention(name)
        val className = attribute.getTypeFqn(context = context)
        val collectionType = attribute.collectionType
        val type = if (collectionType != null) collectionType.fqn + "<" + className + ">" else className

        var impl = ""
        if (attribute.isEnum) {
            // The getter returns a nullable enum converted with fromId from the stored id, so a
            // null id gives null.
            impl = "    fun get%1\$s(): %3\$s? = %2\$s?.let { %3\$s.fromId(it) }".format(upped, name, attribute.type!!.fqn)
        } else if (attribute.isTransient && !attribute.isCreateField) {
            impl += "@" + JpaAttributeAnnotation.Transient.getFqn(project, ModuleUtil.findModuleForPsiElement(context)) + "\n"
            // A transient attribute without a backing field has nothing to read, so the getter
            // body renders the literal null.
            impl += "fun get%1\$s(): %3\$s = %2\$s\n".format(upped, null, type)
        } else {
            impl += "fun get%1\$s(): %3\$s = %2\$s\n".format(upped, name, type)
        }

        val method = Method()
        method.type = type
        method.modifiers = "public"
        method.name = "get$upped"
        if (attribute.isTransient && !attribute.isCreateField) {
            method.annotations.add("Transient")
        }
        return MethodImpl(method, impl)
    }

    /**
     * Inserts into the given entity class the implementations of those methods
     * whose names the class doesn't declare yet.
     * Does nothing if the class has no properties.
     *
     * @param entityClass the class to insert into
     * @param methods the methods to insert
     */
    protected fun insertMethods(entityClass: KtClassOrObject,
                                methods: Collection<MethodImpl>) {
        val fields = entityClass.getDeclarations().filterIsInstance<KtProperty>()
        // With no properties in the class, no methods are inserted at all.
        if (fields.isEmpty()) return

        // Methods whose names the class already declares are filtered out by name only, so an
        // overload with a different signature is skipped as well.
        insertMethods(entityClass, methods.filter { method ->
            entityClass.getDeclarations().filterIsInstance<KtFunction>().none { it.name == method.method.name }
        }.map { it.implementation })
    }

    override fun generateSetter(entity: Entity, attribute: EntityAttribute, context: KtElement): MethodImpl? {
        return null
    }

    private fun modifyExistingAnnotations(property: KtProperty, entity: Entity, attribute: EntityAttribute) {
        // The annotation rewrite differs for the K1 and K2 Kotlin plugin modes; the when must
        // cover every mode.
        return when (KotlinPluginModeProvider.currentPluginMode) {
            KotlinPluginMode.K1 -> property.modifyExistingAnnotationsK1(entity, attribute)
            KotlinPluginMode.K2 -> property.modifyExistingAnnotationsK2(entity, attribute)
        }
    }

}
