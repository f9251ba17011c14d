package com.telsaria.ampjpb.backend.ed

import com.telsaria.ampintellij.backend.ed.annotation.KotlinAnnotationRenderer
import com.telsaria.ampintellij.backend.ed.annotation.RenderOptions
import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationHelper
import com.telsaria.ampjpb.backend.kotlin.shortenReferences
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.codeInsight.actions.OptimizeImportsProcessor
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.siyeh.ig.fixes.SerialVersionUIDBuilder
import java.io.Serializable
import org.jetbrains.kotlin.asJava.classes.KtLightClass
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.addDeclaration
import org.jetbrains.kotlin.utils.keysToMap
import com.intellij.psi.PsiDirectory
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.permissions.KaAllowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.KaAllowAnalysisOnEdt
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisOnEdt
import org.jetbrains.kotlin.idea.base.codeInsight.ShortenReferencesFacility
import org.jetbrains.kotlin.idea.core.getFqNameWithImplicitPrefix
import org.jetbrains.kotlin.idea.core.quoteSegmentsIfNeeded
import org.jetbrains.kotlin.psi.KtSuperTypeCallEntry
import org.jetbrains.kotlin.psi.KtSuperTypeListEntry
import org.jetbrains.kotlin.psi.psiUtil.replaced

open class KtEntityWriter(private val project: Project) : EntityWriter {
    protected val elementFactory: KtPsiFactory = KtPsiFactory(project, markGenerated = false)

    protected val annotationRenderer = KotlinAnnotationRenderer()
    protected val shortNamesAnnotationRenderer = KotlinAnnotationRenderer(RenderOptions(true))

    // Pre-built new line elements, keyed by the number of line breaks
    protected val lines: Map<Int, PsiElement> = ReadAction.compute<Map<Int, PsiElement>, RuntimeException> {
        (1..2).keysToMap { elementFactory.createNewLine(it) }
    }

    /**
     * Two line breaks separate generated members with one blank line; the single-break element
     * stays available in the lines map.
     */
    protected val newLine: PsiElement = lines.getValue(2)

    protected val javaPsiFacade: JavaPsiFacade get() = JavaPsiFacade.getInstance(project)

    protected val attrAnnotations: Map<String, Annotation> get() = AnnotationHelper.collectAnnotations(project)

    companion object {
        // Format arguments: 1 is the capitalised name, 2 the property expression, 3 the return
        // type.
        const val GETTER_TEMPLATE = "fun get%1\$s(): %3\$s = %2\$s\n"

        // Converts a stored nullable id back to the enum through its fromId function; a null id
        // gives a null result.
        const val ENUM_GETTER_TEMPLATE = "    fun get%1\$s(): %3\$s? = %2\$s?.let { %3\$s.fromId(it) }"

        private const val ENUM_SETTER_TEMPLATE =
            "    fun set%1\$s(%2\$s: %3\$s) {\n    this.%2\$s = %2\$s?.id\n}"

        private const val SETTER_TEMPLATE =
            "fun set%1\$s(%2\$s: %3\$s) {\n    this.%2\$s = %2\$s\n}"

        // Argument 4 names the setter parameter separately from the assigned property 2, so the
        // two names may differ.
        private const val SETTER_TEMPLATE_INHERITED =
            "fun set%1\$s(%4\$s: %3\$s) {\n    this.%2\$s = %4\$s\n}"

        // Argument 1 is the class name for the cast, 2 the combined comparison, 3 the condition
        // that returns false before the cast.
        private const val EQUALS_TEMPLATE =
            "override fun equals(other: Any?): Boolean {\n    if (this === other) return true\n    if (%3\$s) return false\n\n    other as %1\$s\n\n    return %2\$s\n}"

        const val HASH_CODE_TEMPLATE = "override fun hashCode(): Int = java.util.Objects.hash(%1\$s)"

        private val log: Logger = Logger.getInstance(KtEntityWriter::class.java)
    }

    override fun addSerialVersionUID(entityJavaClass: PsiClass) {
        assert(entityJavaClass is KtLightClass)
        // Non-null assertion: a light class without a Kotlin origin fails here with an exception
        // rather than being skipped.
        val entityClass = (entityJavaClass as KtLightClass).kotlinOrigin!! as KtClassOrObject
        //TODO: Test for existing serialVersionUID field
        val obj = entityClass.companionObjects.firstOrNull { it.name == null }
            ?: entityClass.addDeclaration(elementFactory.createCompanionObject())

        // The value comes from the light class, so it reflects the class as currently seen through
        // the Java view, before this declaration is added.
        obj.addDeclaration(
            elementFactory.createDeclaration<KtDeclaration>(
                "private const val serialVersionUID = " + SerialVersionUIDBuilder.computeDefaultSUID(entityJavaClass) + "L"
            )
        )
    }

    override fun commitEntityToPsiWithoutAttribute(entity: Entity, entityJavaClass: PsiClass) {
        assert(entityJavaClass is KtLightClass)
        val entityClass = (entityJavaClass as KtLightClass).kotlinOrigin!! as KtClassOrObject

        // Every step below runs as one command with global undo, so a single undo reverts all of
        // the entity's changes.
        WriteCommandAction.writeCommandAction(project, entityClass.containingFile)
                .withGroupId("Studio entity properties editor's write action")
                .withGlobalUndo().run {
            entityAnnotationsToPsi(entity, entityClass)
            parentToSource(entity, entityClass)
            typeToSource(entity, entityClass)
        }
    }

    override fun commitEntityToPsi(entity: Entity, entityJavaClass: PsiClass, toOptimizeImports: Boolean) {
        assert(entityJavaClass is KtLightClass)
        val entityClass = (entityJavaClass as KtLightClass).kotlinOrigin!! as KtClassOrObject

        WriteCommandAction.writeCommandAction(project, entityClass.containingFile)
            .withGroupId("Studio entity properties editor's write action")
            .withGlobalUndo().run {
            entityAnnotationsToPsi(entity, entityClass)
            fieldsToPsi(entity, entityClass)
            methodBasedAttributesToSource(entity, entityClass)
            methodsToSource(entity, entityClass)
            parentToSource(entity, entityClass)
            addCommentJavaDoc(entityClass, entity.comment)
            typeToSource(entity, entityClass)

            // Import optimisation runs last, after all references have been written.
            if (toOptimizeImports) {
                OptimizeImportsProcessor(project, entityClass.containingFile).run()
            }
        }
    }

    override fun addSerializableParentIfNeeded(entityJavaClass: PsiClass) {
        val serializableFqn = Serializable::class.java.name
        val serializableClass = HProjectUtils.getLibraryClassInAllScope(project, serializableFqn)

        // If java.io.Serializable cannot be resolved, the inheritance check is skipped and the
        // supertype is added anyway.
        if (serializableClass != null && entityJavaClass.isInheritor(serializableClass, true)) {
            return
        }

        val entityClass = (entityJavaClass as KtLightClass).kotlinOrigin!! as KtClassOrObject

        val serializableEntry = elementFactory.createSuperTypeEntry(serializableFqn)
        // The entry is created with a fully qualified name and then shortened, which adds an
        // import where needed.
        shortenReferences(entityClass.addSuperTypeListEntry(serializableEntry))
    }

    override fun doAddAttribute(entity: Entity, entityJavaClass: PsiClass, attribute: EntityAttribute, offsetPosition: Int): PsiElement? {
        assert(entityJavaClass is KtLightClass)
        val entityClass = (entityJavaClass as KtLightClass).kotlinOrigin!! as KtClassOrObject
        val property = generateProperty(entityClass, entity, attribute, offsetPosition)

        // With no property generated, the attribute is written as a getter method instead.
        if (property == null) {
            val getter = generateGetter(entity, attribute, entityClass)

            insertMethods(entityClass, listOf(getter.implementation))
        } else if (attribute.isTodoComment) {
            addCommentAttribute(entityClass, attribute, property)
            property.delete()
            return null
        }
        return property
    }

    override fun doAddAttributes(entity: Entity, entityClass: PsiClass, attributes: List<EntityAttribute>) {
        for (entityAttr in attributes) {
            // An offset of -1 is passed for every attribute; its meaning depends on
            // generateProperty.
            doAddAttribute(entity, entityClass, entityAttr, -1)
        }
    }


    @OptIn(KaAllowAnalysisFromWriteAction::class, KaAllowAnalysisOnEdt::class)
    override fun pullUpExtendsList(fromPsiClass: PsiClass, toPsiClass: PsiClass, targerDirectory: PsiDirectory) {
        // Both classes must come from Kotlin sources; Java or compiled classes are left unchanged.
        val fromKotlinClass   = (fromPsiClass as? KtLightClass)?.kotlinOrigin as? KtClassOrObject ?: return
        val toKotlinClass     = (toPsiClass as? KtLightClass)?.kotlinOrigin as? KtClassOrObject   ?: return

        // 1. Find the first supertype entry that does not resolve to Any.
        val originalSuperEntry = fromKotlinClass.superTypeListEntries.firstOrNull { superClassEntry ->
            val typeReference = superClassEntry.typeReference
            // Type analysis runs inside a write action on the EDT here, so both permissions are
            // required or analysis throws.
            allowAnalysisFromWriteAction {
                allowAnalysisOnEdt {
                    analyze(fromKotlinClass) {
                        typeReference?.type?.let { !it.isAnyType } ?: false
                    }
                }
            }
        }

        // 2. Build the qualified name of the new parent, quoting package segments where needed.
        val newParentName = targerDirectory.getFqNameWithImplicitPrefix()?.quoteSegmentsIfNeeded()
        val newParentFqNameStr = buildString {
            // A null or empty package yields just the class name, with no leading dot.
            if (!newParentName.isNullOrEmpty()) {
                append(newParentName).append('.')
            }
            append(toKotlinClass.name)
        }

        // 3. Use a constructor call unless the class has only secondary constructors and the replaced entry had no call.
        val superEntryToAdd = if (originalSuperEntry is KtSuperTypeCallEntry || fromKotlinClass.hasPrimaryConstructor() || fromKotlinClass.secondaryConstructors.isEmpty()) {
            // The trailing "()" makes this a call entry, so the new parent's no-argument
            // constructor is invoked from the primary constructor or from the class header when no
            // constructors are declared.
            elementFactory.createSuperTypeCallEntry("$newParentFqNameStr()")
        } else {
            // A plain type entry is used because a class with only secondary constructors cannot
            // call the supertype constructor in its header; each secondary constructor must
            // delegate instead.
            elementFactory.createSuperTypeEntry(newParentFqNameStr)
        }

        val finalSuperTypeList: KtSuperTypeListEntry
        if (originalSuperEntry != null) {
            // Runs before the replacement below, while the original entry is still attached to the
            // class, so it can be moved onto the new parent.
            extractSuperToNewParent(originalSuperEntry, toKotlinClass)
            finalSuperTypeList = originalSuperEntry.replaced(superEntryToAdd)
        } else {
            finalSuperTypeList = fromKotlinClass.addSuperTypeListEntry(superEntryToAdd)
        }

        // Replaces the fully qualified name with a short name plus an import where possible.
        ShortenReferencesFacility.getInstance().shorten(finalSuperTypeList)
    }

}
