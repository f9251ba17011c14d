/*
 * Synchronizes an editable JPA entity model (Entity, EntityAttribute) into Kotlin class source
 * through PSI, adding, updating or deleting class annotations, properties, getters,
 * equals/hashCode, supertypes and modifiers. Public entry points such as commitEntityToPsi open
 * one undoable write command and then run the class-annotation pass, the property pass, the getter
 * pass, equals/hashCode, the parent pass and the modifier pass, in that order. Inserted code is
 * always built as text, from templates or an annotation renderer, parsed by one shared
 * KtPsiFactory, inserted, and then reference-shortened. Type and annotation lookups go through the
 * Kotlin Analysis API wrapped in allowAnalysisFromWriteAction and allowAnalysisOnEdt, because they
 * run inside write actions. Top-level helpers at the end handle modifier toggling, initializer
 * rendering, annotation lookup and extraction of nested annotation arguments.
 */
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
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.getJpaFqn
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.reference.TemplateHelper
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMember
import java.util.LinkedList
import org.jetbrains.kotlin.asJava.elements.KtLightField
import org.jetbrains.kotlin.asJava.toLightClass
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.psiUtil.findFunctionByName
import com.telsaria.ampjpb.util.AttributeUtil
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.getOrCreateBody
import org.jetbrains.kotlin.psi.psiUtil.findPropertyByName
import com.telsaria.ampjpb.backend.kotlin.fqn
import com.telsaria.ampjpb.util.typeSymbol
import org.jetbrains.kotlin.analysis.api.symbols.KaClassKind
import org.jetbrains.kotlin.analysis.api.symbols.KaClassSymbol
import org.jetbrains.kotlin.analysis.api.symbols.KaNamedClassSymbol
import org.jetbrains.kotlin.analysis.api.types.KaClassType
import org.jetbrains.kotlin.psi.KtElement
import com.google.common.base.Strings
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation
import com.telsaria.ampjpb.model.SequenceGenerator
import com.telsaria.ampjpb.util.module
import com.intellij.openapi.module.Module
import org.jetbrains.kotlin.asJava.elements.KtLightMember
import org.jetbrains.kotlin.idea.base.plugin.KotlinPluginMode
import org.jetbrains.kotlin.idea.base.plugin.KotlinPluginModeProvider
import org.jetbrains.kotlin.idea.core.implicitModality
import org.jetbrains.kotlin.idea.util.addAnnotation
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.psi.KtAnnotationEntry
import org.jetbrains.kotlin.psi.psiUtil.modalityModifier
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation.DiscriminatorValue
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation.Inheritance
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation.MappedSuperclass
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation.NamedQueries
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation.Table
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEnum.InheritanceType
import com.telsaria.ampjpb.model.Entity.InheritanceType.SINGLE_TABLE
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.NamedQuery
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.toLightElement
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.diff.comparison.ComparisonPolicy
import com.intellij.diff.comparison.ComparisonUtil
import com.intellij.psi.PsiAnnotation
import org.jetbrains.kotlin.name.ClassId
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.createPrimaryConstructorIfAbsent
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEnum
import com.telsaria.ampjpb.backend.kotlin.removeArgument
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.config.ProjectState
import com.telsaria.ampjpb.util.annotation.AnnotationDefaults
import com.intellij.openapi.module.ModuleUtil
import org.apache.commons.lang3.StringUtils
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.backend.kotlin.isNullable
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.util.KtCollectionType
import com.telsaria.ampjpb.util.isLBrace
import com.telsaria.ampjpb.util.isRBrace
import org.jetbrains.kotlin.analysis.api.symbols.KaSymbolModality
import org.jetbrains.kotlin.idea.base.psi.getLineCount
import org.jetbrains.kotlin.psi.psiUtil.getPrevSiblingIgnoringWhitespace
import org.jetbrains.kotlin.caches.resolve.KotlinCacheService
import org.jetbrains.kotlin.idea.util.IdeDescriptorRenderers
import org.jetbrains.kotlin.idea.util.resolveToKotlinType
import java.util.LinkedHashMap
import com.telsaria.ampjpb.model.Method
import com.telsaria.ampjpb.util.asClassFqName
import com.intellij.openapi.util.text.StringUtil
import org.jetbrains.kotlin.psi.KtCallableDeclaration
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.psiUtil.isPrivate
import com.telsaria.ampjpb.backend.kotlin.getFqn
import com.telsaria.ampjpb.backend.kotlin.toAnnotationClass
import com.intellij.psi.util.ClassUtil
import org.jetbrains.kotlin.analysis.api.symbols.KaPropertySymbol
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationRenderer
import com.telsaria.ampintellij.backend.ed.annotation.ArrayParameter
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationAppender
import com.telsaria.ampjpb.backend.ed.annotation.attr.AbstractConstraintAnnotation
import com.telsaria.ampjpb.liquibase.IntellijDatabaseManager
import com.telsaria.ampjpb.liquibase.ns.ImplicitNamingStrategy
import com.telsaria.ampjpb.util.getContainingClass
import com.telsaria.ampjpb.util.annotation.JoinColumn
import com.telsaria.ampjpb.util.annotation.JoinTable
import org.jetbrains.kotlin.asJava.elements.KtLightDeclaration
import org.jetbrains.kotlin.psi.KtCallElement
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtParameter
import org.jetbrains.kotlin.idea.util.findAnnotation
import org.jetbrains.kotlin.name.JvmStandardClassIds
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModelBuilder
import com.telsaria.ampintellij.backend.ed.annotation.ClassParameter
import com.telsaria.ampjpb.backend.ed.annotation.attr.AttributeOverridesAnnotation
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeModel
import com.intellij.util.ThrowableRunnable
import com.telsaria.ampjpb.backend.kotlin.addOrReplaceArgument
import com.telsaria.ampjpb.ed.KtEntityWriterHelper
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.intellij.psi.PsiComment
import com.intellij.psi.util.descendants
import org.jetbrains.kotlin.asJava.KotlinAsJavaSupport
import org.jetbrains.kotlin.asJava.elements.KtLightElement
import org.jetbrains.kotlin.psi.KtValueArgument
import org.jetbrains.kotlin.psi.psiUtil.containingClass
import com.telsaria.ampjpb.backend.ed.annotation.attr.AnnotationDescriptor
import com.telsaria.ampjpb.model.SimpleEnumPsiType
import com.telsaria.ampjpb.util.findAnnotation
import org.jetbrains.kotlin.analysis.api.KaSession
import org.jetbrains.kotlin.analysis.api.renderer.types.impl.KaTypeRendererForSource
import org.jetbrains.kotlin.analysis.api.types.KaType
import org.jetbrains.kotlin.lexer.KtModifierKeywordToken
import org.jetbrains.kotlin.psi.KtCollectionLiteralExpression
import org.jetbrains.kotlin.psi.KtExpression
import org.jetbrains.kotlin.psi.KtModifierListOwner
import org.jetbrains.kotlin.psi.KtStringTemplateExpression
import org.jetbrains.kotlin.types.Variance

/**
 * Implements EntityWriter for Kotlin entities that callers pass in as KtLightClass wrappers. Most
 * mutating methods first unwrap the light class to its KtClassOrObject origin. Open members such
 * as checkEntityAnnotation, generateGetter, generateSetter and shouldBeOpen are override points
 * for subclasses.
 */
open class KtEntityWriter(private val project: Project) : EntityWriter {
    /**
     * Single parser for every snippet this writer inserts, including properties, functions,
     * annotation entries, supertype entries and whitespace.
     */
    protected val elementFactory: KtPsiFactory = KtPsiFactory(project, markGenerated = false)

    /**
     * Renders annotation models as inserted text; this renderer's output is what ends up in
     * source.
     */
    protected val annotationRenderer = KotlinAnnotationRenderer()
    /**
     * Used only in processingModifyExistingAnnotations to render freshly generated parameters for
     * comparison with existing ones. Replacement text is always produced by annotationRenderer.
     */
    protected val shortNamesAnnotationRenderer = KotlinAnnotationRenderer(RenderOptions(true))

    // Pre-built new line elements, keyed by the number of line breaks
    protected val lines: Map<Int, PsiElement> = ReadAction.compute<Map<Int, PsiElement>, RuntimeException> {
        (0..2).keysToMap { elementFactory.createNewLine(it) }
    }

    /**
     * Element with two line breaks, i.e. one blank line. It is reused wherever a blank line must
     * separate declarations: after moved properties and before or after inserted declarations.
     */
    protected val newLine: PsiElement = lines.getValue(2)

    /**
     * Resolved again on every access; used for its parser facade, which turns type text into PSI
     * types.
     */
    protected val javaPsiFacade: JavaPsiFacade get() = JavaPsiFacade.getInstance(project)

    /**
     * A getter, so collectAnnotations runs again on every read. It maps the short annotation name
     * (for example "Column") to its Annotation handler, and that key is what
     * processingModifyExistingAnnotations looks up.
     */
    protected val attrAnnotations: Map<String, Annotation> get() = AnnotationHelper.collectAnnotations(project)

    companion object {
        // Format placeholders shared by the templates: %1$s is the capitalized attribute name,
        // %2$s the field name or value, %3$s the type. For example "age" with type "kotlin.Int?"
        // gives "fun getAge(): kotlin.Int? = age".
        const val GETTER_TEMPLATE = "fun get%1\$s(): %3\$s = %2\$s\n"

        // Enum getter that maps a stored id back to the enum through its fromId function. For
        // example "status" of type com.x.Status gives "fun getStatus(): com.x.Status? =
        // status?.let { com.x.Status.fromId(it) }".
        const val ENUM_GETTER_TEMPLATE = "    fun get%1\$s(): %3\$s? = %2\$s?.let { %3\$s.fromId(it) }"

        // Counterpart of ENUM_GETTER_TEMPLATE: it stores the enum's id in the property, or null
        // when the argument is null.
        private const val ENUM_SETTER_TEMPLATE =
            "    fun set%1\$s(%2\$s: %3\$s) {\n    this.%2\$s = %2\$s?.id\n}"

        private const val SETTER_TEMPLATE =
            "fun set%1\$s(%2\$s: %3\$s) {\n    this.%2\$s = %2\$s\n}"

        // %4$s is the parameter name and may differ from the assigned property %2$s, e.g.
        // set%1$s(value: T) { this.field = value }.
        private const val SETTER_TEMPLATE_INHERITED =
            "fun set%1\$s(%4\$s: %3\$s) {\n    this.%2\$s = %4\$s\n}"

        // %1$s is the class name used for the smart cast, %2$s the "a == other.a && ..."
        // conjunction and %3$s the mismatch test from completeEqualsCheckParameterExpr; when %3$s
        // is true, equals returns false.
        private const val EQUALS_TEMPLATE =
            "override fun equals(other: Any?): Boolean {\n    if (this === other) return true\n    if (%3\$s) return false\n\n    other as %1\$s\n\n    return %2\$s\n}"

        const val HASH_CODE_TEMPLATE = "override fun hashCode(): Int = java.util.Objects.hash(%1\$s)"

        private val log: Logger = Logger.getInstance(KtEntityWriter::class.java)

        // Must equal the parameter name in EQUALS_TEMPLATE and the name used inside the
        // expressions from completeEqualsCheckParameterExpr, because methodsToSource writes
        // comparisons as "x == other.x".
        private const val EQUALS_VAR_NAME = "other"

        // Maps the attribute's collection kind to the declared type's FQN. Set, List, Collection
        // and Map become Kotlin mutable interfaces, while LinkedHashSet keeps the java.util class.
        // Any other value, including null, falls back to collectionTypeFqn, and renderType treats
        // a null result as a non-collection attribute.
        fun getCollectionType(attribute: EntityAttribute): String? {
            return when (attribute.collectionType) {
                Datatypes.CollectionDatatype.Set -> "kotlin.collections.MutableSet"
                Datatypes.CollectionDatatype.List -> "kotlin.collections.MutableList"
                Datatypes.CollectionDatatype.Collection -> "kotlin.collections.MutableCollection"
                Datatypes.CollectionDatatype.LinkedHashSet -> "java.util.LinkedHashSet"
                Datatypes.CollectionDatatype.Map -> "kotlin.collections.MutableMap"
                else -> attribute.collectionTypeFqn
            }
        }
    }

    /**
     * Appends "private const val serialVersionUID = <n>L" to the first unnamed companion object,
     * and creates a companion when none exists. The number is computed by SerialVersionUIDBuilder
     * from the light (Java) view of the class, and the L suffix makes the constant a Long.
     */
    override fun addSerialVersionUID(entityJavaClass: PsiClass) {
        assert(entityJavaClass is KtLightClass)
        // The !! and the cast throw unless the light class comes from a Kotlin class or object in
        // source. The assert above gives no protection when assertions are disabled.
        val entityClass = (entityJavaClass as KtLightClass).kotlinOrigin!! as KtClassOrObject
        //TODO: Test for existing serialVersionUID field
        val companionObject = entityClass.companionObjects.firstOrNull { it.name == null }
            ?: entityClass.addDeclaration(elementFactory.createCompanionObject())

        // computeDefaultSUID runs after any companion was added, so the class shape it hashes can
        // already include that companion.
        companionObject.addDeclaration(
            elementFactory.createDeclaration<KtDeclaration>(
                "private const val serialVersionUID = " + SerialVersionUIDBuilder.computeDefaultSUID(entityJavaClass) + "L"
            )
        )
    }

    /**
     * Lighter commit that touches only class-level state: annotations, superclass and modifiers.
     * Properties, getters and equals/hashCode are left untouched. It runs as one global-undo
     * command on the class's file, tagged with the same group id as the other editor commands
     * here.
     */
    override fun commitEntityToPsiWithoutAttribute(entity: Entity, entityJavaClass: PsiClass) {
        assert(entityJavaClass is KtLightClass)
        val entityClass = (entityJavaClass as KtLightClass).kotlinOrigin!! as KtClassOrObject

        WriteCommandAction.writeCommandAction(project, entityClass.containingFile)
                .withGroupId("Studio entity properties editor's write action")
                .withGlobalUndo().run {
            entityAnnotationsToPsi(entity, entityClass)
            parentToSource(entity, entityClass)
            typeToSource(entity, entityClass)
        }
    }

    /**
     * Full commit in one undoable command. Properties are reconciled before any functions are
     * inserted, because insertion anchors functions after the last property. typeToSource runs
     * last, so a mapped superclass gets its open modifier even after supertypes change. Import
     * optimization, when requested, runs inside the same command, after all edits.
     */
    override fun commitEntityToPsi(entity: Entity, entityJavaClass: PsiClass, toOptimizeImports: Boolean) {
        assert(entityJavaClass is KtLightClass)
        val entityClass = (entityJavaClass as KtLightClass).kotlinOrigin!! as KtClassOrObject

        WriteCommandAction.writeCommandAction(project, entityClass.containingFile)
            .withGroupId("Studio entity properties editor's write action")
            .withGlobalUndo().run {
            entityAnnotationsToPsi(entity, entityClass)
            // Deletes, updates, inserts and reorders properties. It must precede
            // methodBasedAttributesToSource and methodsToSource, whose inserted functions are
            // placed relative to the final property list.
            fieldsToPsi(entity, entityClass)
            methodBasedAttributesToSource(entity, entityClass)
            methodsToSource(entity, entityClass)
            parentToSource(entity, entityClass)
            // Writes the entity comment as a doc comment on the class; addCommentJavaDoc is
            // inherited and not defined here.
            addCommentJavaDoc(entityClass, entity.comment)
            typeToSource(entity, entityClass)

            if (toOptimizeImports) {
                OptimizeImportsProcessor(project, entityClass.containingFile).run()
            }
        }
    }

    /**
     * Adds java.io.Serializable to the supertype list unless the class already inherits it
     * directly or transitively (isInheritor with deep = true). When Serializable cannot be found
     * in any scope, the entry is added without that check. The entry is created fully qualified
     * and then shortened to a simple name plus an import.
     */
    override fun addSerializableParentIfNeeded(entityJavaClass: PsiClass) {
        val serializableFqn = Serializable::class.java.name
        val serializableClass = HProjectUtils.getLibraryClassInAllScope(project, serializableFqn)

        if (serializableClass != null && entityJavaClass.isInheritor(serializableClass, true)) {
            return
        }

        // Unlike the other entry points there is no assert here; a non-Kotlin class fails on this
        // cast.
        val entityClass = (entityJavaClass as KtLightClass).kotlinOrigin!! as KtClassOrObject

        val serializableEntry = elementFactory.createSuperTypeEntry(serializableFqn)
        shortenReferences(entityClass.addSuperTypeListEntry(serializableEntry))
    }

    /**
     * Three outcomes. No property was generated, because the attribute has no field or no code
     * could be rendered: a getter is inserted instead. The attribute is a to-do comment: the
     * property was created only to take its text, is appended as a comment at the end of the
     * class, and is deleted, and null is returned. Otherwise the new property is returned.
     */
    override fun doAddAttribute(entity: Entity, entityJavaClass: PsiClass, attribute: EntityAttribute, offsetPosition: Int): PsiElement? {
        assert(entityJavaClass is KtLightClass)
        val entityClass = (entityJavaClass as KtLightClass).kotlinOrigin!! as KtClassOrObject
        val property = generateProperty(entityClass, entity, attribute, offsetPosition)

        if (property == null) {
            val getter = generateGetter(entity, attribute, entityClass)

            // The List<String> overload of insertMethods, which does not check for an existing
            // function with the same name.
            insertMethods(entityClass, listOf(getter.implementation))
        } else if (attribute.isTodoComment) {
            addCommentAttribute(entityClass, attribute, property)
            property.delete()
            return null
        }
        return property
    }

    /**
     * Passes -1 for each attribute, meaning no explicit position, so each property goes after the
     * current last property in list order.
     */
    override fun doAddAttributes(entity: Entity, entityClass: PsiClass, attributes: List<EntityAttribute>) {
        for (entityAttr in attributes) {
            doAddAttribute(entity, entityClass, entityAttr, -1)
        }
    }


    /**
     * Makes toPsiClass the new parent of fromPsiClass. The child's first supertype that is not Any
     * moves to the new parent, written fully qualified, and in the child it is replaced by an
     * entry for the new class in targetDirectory's package. Both classes must be Kotlin source
     * classes, otherwise nothing happens. Example: Dog : Animal(), target package com.zoo, new
     * class Pet gives Pet : com.x.Animal() and Dog : com.zoo.Pet(), then shortened.
     */
    @OptIn(KaAllowAnalysisFromWriteAction::class, KaAllowAnalysisOnEdt::class)
    override fun pullUpExtendsList(fromPsiClass: PsiClass, toPsiClass: PsiClass, targetDirectory: PsiDirectory) {
        val fromKotlinClass   = (fromPsiClass as? KtLightClass)?.kotlinOrigin as? KtClassOrObject ?: return
        val toKotlinClass     = (toPsiClass as? KtLightClass)?.kotlinOrigin as? KtClassOrObject   ?: return

        // 1. Find the first supertype entry that does not resolve to Any.
        val originalSuperEntry = fromKotlinClass.superTypeListEntries.firstOrNull { superClassEntry ->
            val typeReference = superClassEntry.typeReference
            allowAnalysisFromWriteAction {
                allowAnalysisOnEdt {
                    analyze(fromKotlinClass) {
                        // An entry without a type reference, or whose type is Any, is skipped; the
                        // first entry left can be an interface as well as a class.
                        typeReference?.type?.let { !it.isAnyType } ?: false
                    }
                }
            }
        }

        // 2. Build the qualified name of the new parent, quoting package segments where needed.
        val newParentName = targetDirectory.getFqNameWithImplicitPrefix()?.quoteSegmentsIfNeeded()
        // An empty or null package yields just the class name, i.e. the default package.
        val newParentFqNameStr = buildString {
            if (!newParentName.isNullOrEmpty()) {
                append(newParentName).append('.')
            }
            append(toKotlinClass.name)
        }

        // 3. Use a constructor call unless the class has only secondary constructors and the replaced entry had no call.
        val superEntryToAdd = if (originalSuperEntry is KtSuperTypeCallEntry || fromKotlinClass.hasPrimaryConstructor() || fromKotlinClass.secondaryConstructors.isEmpty()) {
            elementFactory.createSuperTypeCallEntry("$newParentFqNameStr()")
        } else {
            elementFactory.createSuperTypeEntry(newParentFqNameStr)
        }

        val finalSuperTypeList: KtSuperTypeListEntry
        if (originalSuperEntry != null) {
            // Must run before replaced(): the original entry is copied into the new parent first,
            // because replacing removes it from the child.
            extractSuperToNewParent(originalSuperEntry, toKotlinClass)
            finalSuperTypeList = originalSuperEntry.replaced(superEntryToAdd)
        } else {
            finalSuperTypeList = fromKotlinClass.addSuperTypeListEntry(superEntryToAdd)
        }

        // Turns the fully qualified new entry into a short name plus an import where possible.
        ShortenReferencesFacility.getInstance().shorten(finalSuperTypeList)
    }


    /**
     * Copies the entry, constructor-call arguments included, to the new parent and replaces only
     * the type reference with the analyzed, qualified rendering. For example Animal() resolving to
     * com.zoo.model.Animal becomes com.zoo.model.Animal(). When the type cannot be analyzed, the
     * copy is added exactly as written.
     */
    @OptIn(KaAllowAnalysisOnEdt::class)
    @Suppress("DEPRECATION")
    private fun extractSuperToNewParent(superClassEntry: KtSuperTypeListEntry, parentClass: KtClassOrObject) {
        val superClassEntryToAdd = superClassEntry.copy() as KtSuperTypeListEntry

        // the supertype is rendered fully qualified so it still resolves in the new parent
        @OptIn(KaAllowAnalysisFromWriteAction::class)
        val qualifiedTypeRefText = allowAnalysisFromWriteAction {
            allowAnalysisOnEdt {
                analyze(superClassEntry) {
                    superClassEntry.typeReference?.type?.let { renderType(it) }
                }
            }
        }
        if (qualifiedTypeRefText != null) {
            val newTypeReference = elementFactory.createType(qualifiedTypeRefText)
            superClassEntryToAdd.typeReference?.replace(newTypeReference)
        }
        parentClass.addSuperTypeListEntry(superClassEntryToAdd)
    }

    /**
     * Builds the comment text from the attribute and the generated property's source text
     * (calculateCommentText is inherited) and appends it at the end of the class through
     * TemplateHelper. Nothing happens when no TemplateHelper exists for the class. The !! calls
     * require a light class and non-null comment text.
     */
    private fun addCommentAttribute(entityClass: KtClassOrObject, attribute: EntityAttribute, property: KtProperty) {
        val commentText = calculateCommentText(attribute, property.text)

        val templateHelper = TemplateHelper.getInstance(entityClass) ?: return

        templateHelper.addCommentToEndOfClass(entityClass.toLightClass()!!, commentText!!, "\n")
    }

    /**
     * Generates equals and hashCode from the persistent, non-identity, single-valued attributes:
     * id, transient, obsolete, one-to-many and many-to-many ones are excluded. Nothing is
     * generated when no attribute qualifies, or when either function already exists. Existing
     * implementations are never updated.
     */
    private fun methodsToSource(entity: Entity, entityClass: KtClassOrObject) {
        if (!entity.hasEqualsAndHashCode()) return

        val attrNames =
            entity.attributes
                .asSequence()
                .filter { !it.isId && !it.isTransient && !it.isObsolete && !it.isOneToMany && !it.isManyToMany }
                .map { it.name }
                .toSet()

        if (attrNames.isEmpty()) return

        val equalsMethod = entityClass.findFunctionByName("equals")
        val hashCodeMethod = entityClass.findFunctionByName("hashCode")
        // Either function alone blocks generation of both, which keeps equals and hashCode
        // consistent with each other.
        if (equalsMethod == null && hashCodeMethod == null) {
            val toInsert = LinkedList<String>()
            //equals
            val returnImpl = StringBuilder()
            // For attributes name and age this builds "name == other.name &&\n            age ==
            // other.age", the value that equals returns.
            val iterator = attrNames.iterator()
            while (iterator.hasNext()) {
                val attrName = iterator.next()
                returnImpl.append(attrName)
                    .append(" == ").append(EQUALS_VAR_NAME).append(".").append(attrName)
                if (iterator.hasNext()) {
                    returnImpl.append(" &&\n            ") //12 spaces for better format
                }
            }

            toInsert.add(
                String.format(
                    EQUALS_TEMPLATE,
                    entity.className,
                    returnImpl.toString(),
                    completeEqualsCheckParameterExpr()
                )
            )
            //hashcode
            toInsert.add(
                String.format(
                    "override fun hashCode(): Int = java.util.Objects.hash(%1\$s)",
                    attrNames.joinToString(", ")
                )
            )
            if (!toInsert.isEmpty()) {
                insertMethods(entityClass, toInsert)
            }
        }
    }

    /**
     * Builds the class-mismatch test for equals. Hibernate has priority over Spring Boot, and both
     * unwrap proxy classes before comparing so that a lazy proxy equals its real entity. The plain
     * fallback also covers null, because other?.javaClass is null and never equals javaClass.
     */
    private fun completeEqualsCheckParameterExpr(): String {
        return if (HProjectUtils.isHibernateProject(project)) {
            "other == null || org.hibernate.Hibernate.getClass(this) != org.hibernate.Hibernate.getClass(other)"
        } else if (HProjectUtils.isSpringBootProject(project)) {
            "other == null || org.springframework.data.util.ProxyUtils.getUserClass(this) != org.springframework.data.util.ProxyUtils.getUserClass(other)"
        } else {
            "javaClass != other?.javaClass"
        }
    }

    /**
     * Reconciles every class-level annotation with the model. Each check* method adds an
     * annotation the model needs, updates or deletes an existing one, and leaves the class
     * unchanged when neither applies. Open so subclasses can extend the set of checks.
     */
    protected open fun entityAnnotationsToPsi(entity: Entity, psiClass: KtClassOrObject) {
        // The sequence generator check resolves its FQN for entity.module, so the library variant
        // follows the module's dependencies.
        checkSequenceGeneratorAnnotation(entity.sequenceGenerator, psiClass, entity.module)

        checkEntityAnnotation(entity, psiClass)
        checkMappedSuperclassAnnotation(entity, psiClass)
        checkImmutableAnnotation(entity, psiClass)
        checkTableAnnotation(entity, psiClass)

        checkDiscriminatorAnnotation(entity, psiClass)

        checkEmbeddableAnnotation(entity, psiClass)
        checkInheritanceAnnotations(entity, psiClass)

        checkAttributeOverrideAnnotation(entity, psiClass)
        checkTypeDefsAnnotation(entity, psiClass)

        checkNamedQueriesAnnotation(entity, psiClass)

        checkHibernateEnversAuditedAnnotation(entity, psiClass)

        addCommentAnnotation(entity, psiClass)

        checkBatchSizeAnnotation(entity, psiClass)
    }

    private fun checkEmbeddableAnnotation(entity: Entity, entityClass: KtClassOrObject) {
        entityClass.checkPlainAnnotation(
            project.getJpaFqn(entity.module, JpaEntityAnnotation.Embeddable),
            entity.isEmbeddable
        )
    }

    fun KtClassOrObject.checkPlainAnnotation(fqn: String, isNeeded: Boolean) {
        val ann = this.findAnnotation(fqn)
        if (ann == null) {
            if (isNeeded) {
                shortenReferences(addAnnotation(this, "@$fqn"))
            }
        } else {
            if (!isNeeded) {
                ann.delete()
            }
        }
    }

    /**
     * Inheritance strategy, discriminator column and primary-key join column, in that order. All
     * three read the parent-related settings of the entity.
     */
    open fun checkInheritanceAnnotations(entity: Entity, entityClass: KtClassOrObject) {
        checkInheritanceAnnotation(entity, entityClass)
        checkDiscriminatorColumnAnnotation(entity, entityClass)
        checkPrimaryKeyAnnotation(entity, entityClass)
    }

    /**
     * Commits one attribute in its own undoable command. Only fields are handled; the field must
     * be a KtLightField whose origin is a KtProperty, and any other member results in an empty
     * command. The entity must also be an Entity, or the cast below throws. isCommitUnknownType
     * lets attributes of unknown type be rewritten.
     */
    override fun commitAttributeToPsi(
        entity: EntityPsi,
        attribute: EntityAttribute,
        member: PsiMember,
        isCommitUnknownType: Boolean
    ) {
        WriteCommandAction.writeCommandAction(project, entity.psiClass.containingFile)
            .withGroupId("Studio entity properties editor's write action").withGlobalUndo().run {

                when (member) {
                    is PsiField -> {
                        val property = (member as KtLightField).kotlinOrigin!! as KtProperty
                        modifyAttribute(entity as Entity, attribute, property, isCommitUnknownType)
                    }

                    else -> {
                    }
                }
            }

    }

    /**
     * Unknown-typed attributes are left untouched through this overload.
     */
    override fun commitAttributeToPsi(entity: EntityPsi, attribute: EntityAttribute, member: PsiMember) {
        commitAttributeToPsi(entity, attribute, member, false)
    }


    /**
     * Reconciles properties in four steps: delete annotated mutable properties the model no longer
     * has, update each remaining matched property, insert missing attributes (turning to-do
     * attributes into comments), and reorder to the model's order. Attributes without a field pass
     * through generateProperty, which returns null for them, so they are handled later as getters.
     */
    private fun fieldsToPsi(entity: Entity, entityClass: KtClassOrObject) {
        deleteUnusedFields(entity, entityClass)

        val existingProps = getExistingFields(entity, entityClass)

        var start = System.currentTimeMillis()
        for ((attr, field) in existingProps) {
            modifyAttribute(entity, attr, field)
        }
        // Timing is measured only for the debug log and has no effect on the result.
        log.debug("[perf] EntitySourceParser.modifyAttribute(all attributes)." +
                " Size: ${existingProps.size}. Time: ${System.currentTimeMillis() - start} ms")

        // Add new attributes to class
        val propsToInsert = getPropsToInsert(entity, existingProps)
        for (propToInsert in propsToInsert) {
            val psiProp = generateProperty(entityClass, entity, propToInsert, null)

            if (psiProp != null && propToInsert.isTodoComment()) {
                addCommentAttribute(entityClass, propToInsert, psiProp)
                psiProp.delete()
            }
        }

        start = System.currentTimeMillis()
        sortAttributes(entity, entityClass)
        // start now holds the elapsed time rather than a timestamp.
        start = System.currentTimeMillis() - start
        log.debug("[perf] sortAttributes $start ms")


    }

    /**
     * Walks model attributes that have fields by index i. When the property with that name sits
     * elsewhere, it is moved before the property currently at i, and the list is re-read because a
     * move deletes and re-adds PSI. Example: model [a, b] and source [b, a]: at i = 0, a moves
     * before b, giving [a, b]; at i = 1 nothing moves. Indices count every KtProperty, including
     * ones with no attribute.
     */
    private fun sortAttributes(entity: Entity, entityClass: KtClassOrObject) {
        val entityAttrs = entity.getAttributesWithField()
        var props = entityClass.declarations.filterIsInstance<KtProperty>()

        var i = 0
        val size = entityAttrs.size
        while (i < size) {
            val entityAttr = entityAttrs[i]
            val sourceAttrIndex = props.indexOfFirst { it.name == entityAttr.name }
            // i < props.size guards against the model listing more field-backed attributes than
            // the class has properties.
            if (sourceAttrIndex != i && sourceAttrIndex >= 0 && i < props.size) {
                moveProperty(entityClass, props[sourceAttrIndex], props[i])
                props = entityClass.declarations.filterIsInstance<KtProperty>()
            }
            i++
        }

    }

    /**
     * Moves by copy, delete and insert of the copy directly before the given property, followed by
     * a blank line. Any PSI reference to movingProp is invalid afterwards, which is why
     * sortAttributes re-reads the declarations.
     */
    private fun moveProperty(entityClass: KtClassOrObject, movingProp: KtProperty, propToInsertBefore: KtProperty) {
        val copyField = movingProp.copy() as KtProperty
        movingProp.delete()
        val anchor: PsiElement? = propToInsertBefore
        val firstDeclaration = if (anchor == null) entityClass.declarations.firstOrNull() else null

        val declaration = if (anchor == null && firstDeclaration == null) {
            entityClass.getOrCreateBody().run {
                val rBrace = rBrace ?: lastChild!!
                val lBrace = PsiTreeUtil.skipSiblingsBackward(rBrace, PsiWhiteSpace::class.java)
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
            parent.addAfter(newLine, this)
        }
    }

    /**
     * Reconciles get/is functions with transient attributes that have no field. Matched getters
     * are updated. Unmatched getter-named functions are deleted and dropped from entity.methods,
     * unless they are backed by a non-persistent property. Attributes without a getter get a
     * generated one, which is recorded in entity.methods and inserted.
     */
    private fun methodBasedAttributesToSource(entity: Entity, entityClass: KtClassOrObject) {
        // Collect getters, skipping those backed by a non-persistent property
        val getterMethods = ArrayList<KtNamedFunction>()
        for (function in entityClass.declarations.filterIsInstance<KtNamedFunction>()) {
            function.name?.let {
                if (isEntityAttributeMethod(function)) {
                    val correspondingField = entityClass.findPropertyByName(getterToProperty(it))
                    // A getter whose same-named property exists but is not persistent is left
                    // alone: it is neither modified nor deleted.
                    if (correspondingField is KtProperty && !AttributeUtil.isPersistent(propertyToJavaField(correspondingField))) {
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
        val nameToFunMap = getterMethods.associateBy { getterToProperty(it.name!!) }
        // The !! requires every method-based attribute to have a name.
        val nameToAttrMap = methodBasedAttributes.associateBy { it.name!! }

        // Split by whether the property name derived from the getter, e.g. getFullName gives
        // fullName, is a method-based attribute.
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
        // Removal is by name, so every model method with a deleted function's name goes, overloads
        // included.
        methods.removeIf { method ->
            method.name in methodNamesToRemove
        }
        val methodsToInsert = LinkedList<String>()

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

        // The List<String> overload inserts even when the class has no properties and does not
        // re-check existing names; nameToFunMap already excludes attributes that have a getter.
        insertMethods(entityClass, methodsToInsert)
    }

    /**
     * A function without a name is never an attribute method. Override this to narrow or widen
     * what counts as a getter.
     */
    open fun isEntityAttributeMethod(function: KtNamedFunction): Boolean {
        return function.name?.let { isGetter(it) } ?: false
    }

    /**
     * Makes the first non-interface supertype entry match entity.parent. An entry whose type
     * cannot be resolved to a class symbol also counts as non-interface here. When parent is null
     * that entry is deleted, and if it was the only entry the preceding colon goes too, so "class
     * A : Base()" becomes "class A".
     */
    @OptIn(KaAllowAnalysisFromWriteAction::class, KaAllowAnalysisOnEdt::class)
    private fun parentToSource(entity: Entity, entityClass: KtClassOrObject) {
        // feature: check if parent == null then remove existing parent

        val parent = entity.parent
        // the first supertype entry that does not resolve to an interface
        val superTypeEntry = entityClass.superTypeListEntries.firstOrNull({ entry ->
            entry.typeReference != null && allowAnalysisFromWriteAction {
                allowAnalysisOnEdt {
                    analyze(entry.typeReference!!) {
                        (entry.typeReference!!.typeSymbol() as? KaClassSymbol)?.classKind != KaClassKind.INTERFACE
                    }
                }
            }
        })
        if (parent == null) {
            if (entityClass.superTypeListEntries.size == 1 && superTypeEntry != null) {
                val prevElement = superTypeEntry.parent?.getPrevSiblingIgnoringWhitespace()
                prevElement?.delete()
            }
            superTypeEntry?.delete()
            return
        }
        val psiClass = getEntityPsiClass(parent)
        // When the parent's class cannot be found, only a warning is logged and the supertypes
        // stay as they are.
        val superTypeClassFqn = psiClass?.fqn
            ?: return log.warn("PsiClass not found for: ${parent.fqn}")

        // If the parent's FQN is already among all transitive supertypes, nothing changes. For
        // example A : Mid(), with Mid : Base and parent Base, keeps Mid, so an intermediate class
        // survives.
        if (superTypeEntry != null) {
            val resolvedSuperTypes = allowAnalysisFromWriteAction { allowAnalysisOnEdt {  analyze(entityClass) {
                val classSymbol = entityClass.classSymbol as? KaNamedClassSymbol

                val from = classSymbol?.defaultType?.allSupertypes?.mapNotNull {
                    (it as? KaClassType)?.classId?.asFqNameString()
                }?.toSet() ?: emptyList()

                from
            } } }
            if(superTypeClassFqn in resolvedSuperTypes) return

        }

        // Replaces the existing non-interface entry, or appends one. It is always a no-argument
        // constructor call "Fqn()", shortened afterwards.
        val newSuperTypeCallEntry = if (superTypeEntry != null) {
            superTypeEntry.replace(elementFactory.createSuperTypeCallEntry("$superTypeClassFqn()"))
        } else {
            entityClass.addSuperTypeListEntry(
                elementFactory.createSuperTypeCallEntry("$superTypeClassFqn()")
            )
        }
        (newSuperTypeCallEntry as KtElement).shortenReferences()
    }

    /**
     * Under K1, an explicit modality modifier equal to the implicit one is removed, e.g. "final
     * class" becomes "class". Mapped superclasses then get open when they lack it; open is never
     * removed here.
     */
    protected open fun typeToSource(entity: Entity, entityClass: KtClassOrObject) {
        if (KotlinPluginModeProvider.currentPluginMode == KotlinPluginMode.K1) {
            // Under K1 an explicit modifier that equals the implicit modality is redundant
            val modalityList = entityClass.modalityModifier()
            if(modalityList?.node?.elementType == entityClass.implicitModality()) {
                entityClass.removeModifier(entityClass.implicitModality())
            }
        }

        if (!entityClass.hasModifier(KtTokens.OPEN_KEYWORD) && entity.isMappedSuperclass) {
            entityClass.addModifier(KtTokens.OPEN_KEYWORD)
        }
    }


    override fun setAttributeLength(member: PsiMember, length: String?) {
        val kotlinMember = (member as KtLightMember<*>).kotlinOrigin!! as KtDeclaration

        val columnAnnotation = kotlinMember.findAnnotation(JpaAttributeAnnotation.Column)
        val lobAnnotation =  kotlinMember.findAnnotation(JpaAttributeAnnotation.Lob)

        if (length.isNullOrBlank()) {
            if (columnAnnotation != null) {
                columnAnnotation.addOrReplaceArgument("length", null)
            }
            if (lobAnnotation == null) {
                kotlinMember.addAnnotation(FqName(getJpaFqn(project, member.module(), JpaAttributeAnnotation.Lob)))
            }
        } else {
            lobAnnotation?.delete()

            // A newly created @Column is added fully qualified and shortened before the length
            // argument is written into it.
            val columnEntry = columnAnnotation ?: addAnnotation(kotlinMember, "@${getJpaFqn(project, member.module(), JpaAttributeAnnotation.Column)}", true).shortenReferences()
            columnEntry.addOrReplaceArgument("length", length)
        }
    }

    open fun checkEntityAnnotation(entity: Entity, entityClass: KtClassOrObject) {
        val entityFqn = getJpaFqn(entityClass.project, entity.module, JpaEntityAnnotation.Entity)
        val entityAnn = entityClass.findAnnotation(entityFqn)
        if (entityAnn == null) {
            if (!entity.isEmbeddable && !Strings.isNullOrEmpty(entity.name) && !entity.isMappedSuperclass) {
                entityClass.addAnnotation(FqName(entityFqn), "name = \"${entity.name}\"")
            }
        } else {
            if (entity.isEmbeddable || entity.isMappedSuperclass) {
                entityAnn.delete()
            } else if (!entity.name.isNullOrEmpty()) {
                entityAnn.addOrReplaceArgument("name", "\"${entity.name}\"")
            }
        }
    }


    /**
     * Accepts only Kotlin light classes whose origin is a class or object; any other class is
     * ignored. It opens no write command itself, so PSI changes need a write action from the
     * caller.
     */
    override fun updateSequenceGeneratorAnnotation(sequenceGenerator: SequenceGenerator?, entityClass: PsiClass?, module: Module?) {
        when(entityClass) {
            is KtLightClass -> {
                when {
                    entityClass.kotlinOrigin is KtClassOrObject -> checkSequenceGeneratorAnnotation(sequenceGenerator, entityClass.kotlinOrigin as KtClassOrObject, module)
                }
            }
        }
    }
    /**
     * Finds the class's sequence generator annotation through resolved symbol annotations by FQN,
     * so imported or short-named usages are recognized. Absent annotation with a null model, or a
     * class with no modifier list at all, leaves the source unchanged. Otherwise the annotation is
     * added, updated or, for a null model, deleted.
     */
    open fun checkSequenceGeneratorAnnotation(sequenceGenerator: SequenceGenerator?, entityClass: KtClassOrObject, module: Module?) {
        val sequenceGeneratorFqn = JpaAttributeAnnotation.SequenceGenerator.getFqn(this.project, module)

        val generatorAnn: KtAnnotationEntry? = allowAnalysisFromWriteAction {
            allowAnalysisOnEdt {
                analyze(entityClass) {
                    val generatorAnnotation = entityClass.symbol.annotations.firstOrNull {
                        it.classId?.asFqNameString() == sequenceGeneratorFqn
                    }

                    generatorAnnotation?.psi as? KtAnnotationEntry
                }
            }
        }

        if (generatorAnn == null) {
            if (sequenceGenerator == null) {
                return
            }
            if (entityClass.modifierList == null) {
                return
            }
            // For name "seq", sequenceName "SEQ", allocationSize 50 and initialValue 1 this gives
            // name = "seq", sequenceName = "SEQ", allocationSize = 50. With initialValue 10, ",
            // initialValue = 10" is appended, because 1 is treated as the default and omitted.
            var annotationText = "name = \"${sequenceGenerator.name}\", " +
                    "sequenceName = \"${sequenceGenerator.sequenceName}\", " +
                    "allocationSize = ${sequenceGenerator.allocationSize}"
            if (sequenceGenerator.initialValue != 1) {
                annotationText += ", initialValue = ${sequenceGenerator.initialValue}"
            }
            entityClass.addAnnotation(FqName(sequenceGeneratorFqn), annotationText)
        } else {
            if (sequenceGenerator == null) {
                generatorAnn.delete()
                return
            }

            generatorAnn.addOrReplaceArgument("name", "\"${sequenceGenerator.name}\"")
            generatorAnn.addOrReplaceArgument("sequenceName", "\"${sequenceGenerator.sequenceName}\"")
            generatorAnn.addOrReplaceArgument("allocationSize", sequenceGenerator.allocationSize.toString())
            // Keeps the same rule for existing annotations: initialValue 1 removes the argument,
            // any other value writes it.
            if (sequenceGenerator.initialValue != 1) {
                generatorAnn.addOrReplaceArgument("initialValue", sequenceGenerator.initialValue.toString())
            } else {
                generatorAnn.removeArgument("initialValue")
            }
        }
    }

    private fun checkImmutableAnnotation(entity: Entity,
                                         entityClass: KtClassOrObject) {
        val fqn = "org.hibernate.annotations.Immutable"
        val immutableAnnotation = findAnnotation(entityClass, fqn)
        if (immutableAnnotation == null) {
            if (!entity.isImmutable) return
            if (HProjectUtils.isClassAvailableInLibraries(project, fqn)) {
                (entityClass.addAnnotation(FqName(fqn)))
                addProtectedEmptyConstructor(entityClass)
            }
        } else if (!entity.isImmutable) {
            immutableAnnotation.delete()
        }
    }

    /**
     * Only for classes, not objects, and only when no primary constructor exists; "class A"
     * becomes "class A protected constructor()".
     */
    private fun addProtectedEmptyConstructor(entityClass: KtClassOrObject) {
        if (entityClass is KtClass) {
            if (entityClass.primaryConstructor == null) {
                entityClass.createPrimaryConstructorIfAbsent().addModifier(KtTokens.PROTECTED_KEYWORD)
            }
        }
    }

    open fun checkMappedSuperclassAnnotation(entity: Entity,
                                                 entityClass: KtClassOrObject) {
        val mappedSuperClassAnnotation = findAnnotation(entityClass, MappedSuperclass)
        if (mappedSuperClassAnnotation == null) {
            if (!entity.isMappedSuperclass) return
            val annotationFqName = getJpaFqn(project, entity.module, MappedSuperclass)
            val annotationClassId = ClassId.fromString(annotationFqName.replace('.', '/'), false)
            entityClass.addAnnotation(annotationClassId)
        } else if (!entity.isMappedSuperclass) {
            mappedSuperClassAnnotation.delete()
        }
    }


    private fun checkNamedQueriesAnnotation(entity: Entity, entityClass: KtClassOrObject) {
        val klc = entityClass.toLightClass()!!
        val prevQueries = EntityUtil.getNamedQueries(klc)
        val currQueries = entity.namedQueries
        val newQueries = currQueries.filter { currNq -> prevQueries.none { prevNq -> prevNq.name == currNq.name} }
        if (newQueries.isEmpty()) {
            return
        }
        // Any lone @NamedQuery is carried into the single @NamedQueries container built below
        // and then removed, so every query ends up inside that container.
        val standaloneQueries = AnnotationUtil.findAllAnnotations(klc, listOf(JpaEntityAnnotation.NamedQuery.getFqn(project, entity.module)), false).toList()
        var namedQueriesAnn = findAnnotation(entityClass, NamedQueries)
        if (namedQueriesAnn == null) {
            namedQueriesAnn = createNamedQueriesAnn(entityClass, newQueries, standaloneQueries)
            standaloneQueries.forEach {
                it.delete()
            }
            entityClass.addAnnotation(namedQueriesAnn).shortenReferences()
        } else {
            val namedQueriesLightAnn = namedQueriesAnn.toLightElement() as PsiAnnotation
            // The !! requires the existing container to have a readable value array.
            val namedQueryAnnotations = StudioAnnotationUtil.getArrayValueAnnotations(namedQueriesLightAnn, "value")!!
            val generatedAnn = createNamedQueriesAnn(entityClass, newQueries, namedQueryAnnotations + standaloneQueries)
            standaloneQueries.forEach { it.delete() }
            // Replaced only when the text differs ignoring whitespace, which avoids churn on
            // formatting-only differences.
            if (!ComparisonUtil.isEquals(namedQueriesAnn.text, generatedAnn.text, ComparisonPolicy.IGNORE_WHITESPACES)) {
                (namedQueriesAnn.replace(generatedAnn) as KtElement).shortenReferences()
            }
        }
    }

    /**
     * Produces "@<NamedQueries fqn>(value = <queries>)". The existing annotations are passed as
     * source text, and EntityWriterUtils merges them with the new queries in Kotlin syntax.
     */
    private fun createNamedQueriesAnn(entityClass: KtClassOrObject,
                                      newQueries: List<NamedQuery>,
                                      existNamedQueryAnnotations: Collection<PsiAnnotation>): KtAnnotationEntry {
        val module = entityClass.module()
        val queriesString = EntityWriterUtils.convertNamedQueries(entityClass.project, module, newQueries, existNamedQueryAnnotations.map { it.text }, Annotation.GenerationStrategy.KOTLIN)

        val namedQueriesText = "@%s(value = %s)\n".format(NamedQueries.getFqn(project, module), queriesString)
        return elementFactory.createAnnotationEntry(namedQueriesText)
    }

    open fun checkTableAnnotation(entity: Entity, entityClass: KtClassOrObject) {
        val fqn = getJpaFqn(project, entityClass.module(), Table)
        var tableAnn = findAnnotation(entityClass, fqn)
        val table = EntityPsi.getInstance(entityClass.toLightClass()!!).table
        val isNew = (entity as? EntityModel)?.isNew ?: false

        // @Table is not needed when the entity has no own table or all table settings are defaults
        val delete = entity.isMappedSuperclass()
                || entity.isEmbeddable()
                || entity.parent?.isPersistentEntity() == true
                && entity.parent!!.inheritanceType in listOf(SINGLE_TABLE, null)
                || (!isNew
                && entity.indexes.isEmpty()
                && entity.uniqueConstraints.isEmpty()
                && entity.catalog.isNullOrEmpty()
                && entity.schema.isNullOrEmpty()
                && (tableAnn == null && (table == entity.table || entity.table == entity.name) || entity.table.isNullOrEmpty()))
        if (tableAnn == null) {
            if (delete) return
            tableAnn = createTableAnnotation(entity, entityClass)
            entityClass.addAnnotation(tableAnn).shortenReferences()
        } else {
            if (delete) {
                tableAnn.delete()
            } else {
                val generated = createTableAnnotation(entity, entityClass)
                if (!ComparisonUtil.isEquals(tableAnn.text, generated.text, ComparisonPolicy.IGNORE_WHITESPACES)) {
                    (tableAnn.replace(generated) as KtElement).shortenReferences()
                }
            }
        }
    }

    /**
     * Renders @<DiscriminatorValue fqn>("CAR") for discriminator "CAR". The annotation is deleted
     * when the discriminator is null or empty, and replaced only when the text differs ignoring
     * whitespace.
     */
    open fun checkDiscriminatorAnnotation(entity: Entity, entityClass: KtClassOrObject) {
        fun Entity.createDiscriminator(): KtAnnotationEntry {
            val fqn = getJpaFqn(project, module, DiscriminatorValue)
            return elementFactory.createAnnotationEntry("@$fqn(\"${entity.discriminator}\")")
        }

        var discriminatorAnn = findAnnotation(entityClass, DiscriminatorValue)
        if (discriminatorAnn == null) {
            if (entity.discriminator.isNullOrEmpty())
                return

            discriminatorAnn = entity.createDiscriminator()
            entityClass.addAnnotation(discriminatorAnn).shortenReferences()
        } else {
            if (entity.discriminator.isNullOrEmpty()) {
                discriminatorAnn.delete()
            } else {
                val generated = entity.createDiscriminator()
                if (!ComparisonUtil.isEquals(discriminatorAnn.text, generated.text, ComparisonPolicy.IGNORE_WHITESPACES)) {
                    (discriminatorAnn.replace(generated) as KtElement).shortenReferences()
                }
            }
        }
    }

    /**
     * Present with a strategy: the strategy argument is set to the enum entry's FQN, e.g.
     * ...InheritanceType.JOINED, and shortened. Present without one: deleted. Absent with one:
     * added as @<Inheritance fqn>(strategy = ...). Absent without one: nothing.
     */
    open fun checkInheritanceAnnotation(entity: Entity, entityClass: KtClassOrObject) {
        val ann = findAnnotation(entityClass, Inheritance)
        val inheritanceType = entity.inheritanceType
        when {
            ann != null -> {
                if (inheritanceType != null) {
                    ann.addOrReplaceArgument(
                            "strategy",
                            InheritanceType.getEnumEntryFqn(project, entity.module, inheritanceType.name)
                    )
                    ?.shortenReferences()
                } else {
                    ann.delete()
                }
            }
            inheritanceType != null -> {
                val inheritanceStrategy = InheritanceType.getEnumEntryFqn(project, entity.module, inheritanceType.name)
                val inheritanceFqn = getJpaFqn(project, entity.module, Inheritance)
                entityClass.addAnnotation("@" + inheritanceFqn + "(strategy = " + inheritanceStrategy + ")").shortenReferences()
            }
        }
    }

  private fun checkDiscriminatorColumnAnnotation(entity: Entity, entityClass: KtClassOrObject) {
    val ann = entityClass.findAnnotation(JpaEntityAnnotation.DiscriminatorColumn)

    val name = entity.discriminatorColumnName
    val type = entity.discriminatorType
    val length = entity.discriminatorLength
    val isDTypeNameColumn = name.isNullOrBlank() || name == "DTYPE"
    val isDefaultDTypeType = (type == null || type.datatype == AnnotationDefaults.DISCRIMINATOR_COLUMN_TYPE)
    // Compared as text, so only exactly "31" counts as the default length.
    val isDefaultLength = length == "31"

    if (ann != null) {
      if (isDTypeNameColumn && isDefaultDTypeType && isDefaultLength) {
        ann.delete()
        return
      }

      if (isDTypeNameColumn) {
        ann.removeArgument("name")
      } else {
        ann.addOrReplaceArgument("name", AnnotationHelper.wrap(name))
      }

      if (isDefaultDTypeType) {
        ann.removeArgument("discriminatorType")
      } else {
        val discriminatorTypeFqn = JpaEnum.DiscriminatorType.getEnumEntryFqn(
          project, entity.module, entity.discriminatorType.name
        )
        val element = ann.addOrReplaceArgument("discriminatorType", discriminatorTypeFqn)
        element?.shortenReferences()
      }

      if (isDefaultLength) {
        ann.removeArgument("length")
      } else {
        ann.addOrReplaceArgument("length", length)
      }
    } else {
      if (isDTypeNameColumn && isDefaultDTypeType && isDefaultLength) {
        return // nothing to declare
      }

      val params = mutableListOf<String>()

      if (!isDTypeNameColumn) {
        params.add("name = ${AnnotationHelper.wrap(name)}")
      }

      if (!isDefaultDTypeType) {
        val discriminatorTypeFqn = JpaEnum.DiscriminatorType.getEnumEntryFqn(
          project, entity.module, entity.discriminatorType.name
        )
        params.add("discriminatorType = $discriminatorTypeFqn")
      }

      if (!isDefaultLength) {
        params.add("length = $length")
      }

      val discriminatorColumnFqn = getJpaFqn(
        project, entity.module, JpaEntityAnnotation.DiscriminatorColumn
      )

      val annotationText = params.joinToString(
        prefix = "@$discriminatorColumnFqn(",
        separator = ", ",
        postfix = ")"
      )
      val declaration = entityClass.addAnnotation(annotationText)
      declaration.shortenReferences()
    }
  }

  private fun checkPrimaryKeyAnnotation(entity: Entity, entityClass: KtClassOrObject) {
    val primaryKeyAnnotation = entityClass.findAnnotation(JpaEntityAnnotation.PrimaryKeyJoinColumn)
    val columnName = entity.primaryKeyJoinColumnName
    val columnRefName = entity.primaryKeyReferencedColumnName


    if (primaryKeyAnnotation != null) {
      if (columnName.isNullOrBlank() && columnRefName.isNullOrBlank()) {
        primaryKeyAnnotation.delete()
        return
      }

      if (columnName.isNullOrBlank()) {
        primaryKeyAnnotation.removeArgument("name")
      } else {
        primaryKeyAnnotation.addOrReplaceArgument("name", AnnotationHelper.wrap(columnName))
      }

      if (columnRefName.isNullOrBlank()) {
        primaryKeyAnnotation.removeArgument("referencedColumnName")
      } else {
        primaryKeyAnnotation.addOrReplaceArgument("referencedColumnName", AnnotationHelper.wrap(columnRefName))
      }
    } else {
      if (columnName.isNullOrBlank() && columnRefName.isNullOrBlank()) {
        return // nothing to declare
      }

      val params = mutableListOf<String>()

      if (!columnName.isNullOrBlank()) {
        params.add("name = ${AnnotationHelper.wrap(columnName)}")
      }

      if (!columnRefName.isNullOrBlank()) {
        params.add("referencedColumnName = ${AnnotationHelper.wrap(columnRefName)}")
      }

      val discriminatorColumnFqn = getJpaFqn(
        project, entity.module, JpaEntityAnnotation.PrimaryKeyJoinColumn
      )

      val annotationText = params.joinToString(
        prefix = "@$discriminatorColumnFqn(",
        separator = ", ",
        postfix = ")"
      )
      val declaration = entityClass.addAnnotation(annotationText)
      declaration.shortenReferences()
    }
  }

  private fun checkHibernateEnversAuditedAnnotation(entity: Entity, psiClass: KtClassOrObject) {
    val annotationFqn = "org.hibernate.envers.Audited"
    val auditedAnn = psiClass.findAnnotation(annotationFqn)
    if (auditedAnn == null) {
      if (entity.isAudited) {
        psiClass.addAnnotation(FqName(annotationFqn))
      }
    } else if (!entity.isAudited) {
      auditedAnn.delete()
    }
  }

  private fun addCommentAnnotation(entity: Entity, psiClass: KtClassOrObject) {
    if (
      !psiClass.hasAnnotation("org.hibernate.annotations.Comment") &&
      entity.comment != null &&
      JpaPluginProjectConfig.getInstance(project).state.commentSavingStrategy == ProjectState.CommentSavingStrategy.ANNOTATION &&
      HProjectUtils.isClassAvailableInLibraries(
        project,
        ModuleUtil.findModuleForPsiElement(psiClass),
        "org.hibernate.annotations.Comment"
      )
    ) {
      val annotationFqName = FqName("org.hibernate.annotations.Comment")
      // escape turns quotes and line breaks into escape sequences, so the comment He said "hi" is
      // written as "He said \"hi\"".
      psiClass.addAnnotation(ClassId.topLevel(annotationFqName), "\"${entity.comment?.escape()}\"")
    }
  }

  /**
   * Concatenates only the arguments that apply; needComma records whether an earlier argument was
   * written. Example: table "orders" and schema "sales" give @<Table fqn>(name = "orders", schema
   * = "sales"). Indexes and unique constraints are converted to Kotlin syntax by
   * EntityWriterUtils.
   */
  private fun createTableAnnotation(entity: Entity, entityClass: KtClassOrObject): KtAnnotationEntry {
    var indexesString = ""
    var uniqueConstraintsString = ""
    var schemaString = ""
    var catalogString = ""
    var nameString = ""
    var needComma = false

    val klc = entityClass.toLightClass()!!
    val table = EntityPsi.getInstance(klc).table

    // The name argument is written unless the source's table, the model table and the entity name
    // are all the same string.
    if (!entity.table.isNullOrEmpty() && (table == null || table != entity.table || table != entity.name)) {
      needComma = true
      nameString += "name = \"${entity.table}\""
    }
    if (!StringUtils.isBlank(entity.schema)) {
      schemaString = (if (needComma) ", " else "") + "schema = \"${entity.schema}\""
      needComma = true
    }
    if (!StringUtils.isBlank(entity.catalog)) {
      catalogString = (if (needComma) ", " else "") + "catalog = \"${entity.catalog}\""
      needComma = true
    }
    if (entity.indexes.isNotEmpty()) {
      indexesString = (if (needComma) ", " else "") + "indexes = " +
        EntityWriterUtils.convertIndex(entity.indexes, Annotation.GenerationStrategy.KOTLIN, project)
      needComma = true
    }
    if (entity.uniqueConstraints.isNotEmpty()) {
      uniqueConstraintsString =
        (if (needComma) ", " else "") + " uniqueConstraints = " +
          EntityWriterUtils.convertUniqueConstraint(
            entity.uniqueConstraints, Annotation.GenerationStrategy.KOTLIN, project
          )
    }
    return elementFactory.createAnnotationEntry(
      "@" + getJpaFqn(project, entity.module, JpaEntityAnnotation.Table) +
        "(" + nameString + schemaString + catalogString + indexesString + uniqueConstraintsString + ")\n"
    )
  }

  /**
   * Returns null when the attribute has no field or no declaration text can be rendered. Otherwise
   * it parses the text, adds the generated annotations, positions the property, attaches the
   * comment, makes it open when shouldBeOpen says so and applies read-only. The result is null
   * when the added declaration is not a KtProperty.
   */
  protected open fun generateProperty(
    entityClass: KtClassOrObject,
    entity: Entity,
    attrToInsert: EntityAttribute,
    offsetPosition: Int?
  ): KtProperty? {
    if (!attrToInsert.isCreateField) {
      return null
    }
    val propertyText = generateNewAttributeCode(attrToInsert, entity, context = entityClass)
      ?: return null
    val generatedField = elementFactory.createProperty(propertyText)

    generateNewAttributeAnnotations(attrToInsert, entity).forEach {
      generatedField.addAnnotation(it)
    }

    // -1 stands for no explicit position
    val adjustedOffsetPosition = offsetPosition?.takeIf { it != -1 }
    val addedProperty = addProperty(entityClass, generatedField, adjustedOffsetPosition)
    addCommentJavaDoc(addedProperty, attrToInsert.comment)

    if (shouldBeOpen(addedProperty)) {
      addedProperty.addModifier(KtTokens.OPEN_KEYWORD)
    }
    (addedProperty as? KtProperty)?.let { setReadOnly(it, attrToInsert.isReadOnly) }
    return addedProperty as? KtProperty
  }


    /**
     * Handlers are asked in attrAnnotations order, and each applicable one is rendered with full
     * names for later shortening. Unknown annotations kept on the attribute are appended after
     * them in reverse of their stored order.
     */
    open fun generateNewAttributeAnnotations(attr: EntityAttribute, entity: Entity): List<String> {
        val annotations = LinkedList<String>()
        for (attrAnnotation in attrAnnotations.values) {
            if (attrAnnotation.isInsert(attr, entity)) {
                val model = attrAnnotation.generateModel(attr, entity, project)
                annotations.add(annotationRenderer.render(model))
            }
        }

        if (!attr.unknownAnnotations.isEmpty()) {
            val unknownAnnotations: MutableList<String> = ArrayList<String>(attr.unknownAnnotations.values)
            unknownAnnotations.reverse()
            annotations.addAll(unknownAnnotations)
        }

        return annotations
    }

    /**
     * A mandatory attribute of a basic, non-primitive type becomes lateinit with a non-null type
     * and no initializer, since Kotlin allows lateinit only on non-null, non-primitive types:
     * "lateinit var name: kotlin.String". Anything else gets an initializer, e.g. "var age:
     * kotlin.Int? = null". Entity and enum types are not BasicDatatype, so they always take the
     * second form.
     */
    open fun generateNewAttributeCode(attribute: EntityAttribute, entity: Entity, context: KtElement): String? {
        return if (
            attribute.isMandatory &&
            (attribute.type as? Datatypes.BasicDatatype)?.isKotlinPrimitive == false
        ) {
            "lateinit var ${attribute.name}: ${renderNonNullableType(attribute, context)}"
        } else {
            attribute.run {
                "var $name: ${renderType(this, context)} = ${renderInitializer()}"
            }
        }
    }

    /**
     * True for any property whose resolved modality is not already open, so final and implicitly
     * final properties receive an explicit open.
     */
    @OptIn(KaAllowAnalysisFromWriteAction::class, KaAllowAnalysisOnEdt::class)
    open fun shouldBeOpen(addedProperty: KtDeclaration): Boolean {
        return allowAnalysisFromWriteAction {
            allowAnalysisOnEdt {
                analyze(addedProperty) {
                    addedProperty.symbol.modality != KaSymbolModality.OPEN
                }
            }
        }
    }

    /**
     * Picks an anchor in the class body, inserts the declaration after it, shortens references and
     * ensures blank lines on both sides. With an offset, the anchor is the nearest non-whitespace
     * element at or before it. Otherwise it is the last property, or the opening brace when there
     * is none. An anchor outside the body falls back to the closing brace, and then to the element
     * before that brace.
     */
    fun addProperty(entityClass: KtClassOrObject, generatedField: KtDeclaration, offsetPosition: Int?): KtDeclaration {
        val lastProperty = entityClass.declarations.filterIsInstance<KtProperty>().lastOrNull()
        var anchor = if (offsetPosition != null) {
            entityClass.containingFile.findElementAt(offsetPosition)?.getPrevSiblingIgnoringWhitespace(true) ?: lastProperty
            ?: entityClass.getOrCreateBody().lBrace
        } else {
            lastProperty ?: entityClass.getOrCreateBody().lBrace
        }
        if (anchor?.parent != entityClass.getOrCreateBody()) {
            anchor = entityClass.getOrCreateBody().rBrace
        }
        //place new property after the last entity field

        if (anchor.isRBrace) {
            anchor = anchor?.prevSibling
        }
        val after = anchor?.nextSibling
        // When the anchor is followed by whitespace, insertion goes after that whitespace. A
        // single line break gets an extra blank line, and whitespace of more than three lines is
        // cut to its line count minus two.
        if (!anchor.isLBrace && after is PsiWhiteSpace) {
            anchor = after
            //if there is only one line between field fields, add an empty line
            if (after.getLineCount() == 1) {
                anchor = after.parent.addAfter(newLine, after)
            }
            if (after.getLineCount() > 3) {
                anchor = replaceWhiteSpace(after, after.getLineCount() - 2)
            }
        }


        val addedDecl: KtDeclaration = entityClass.addDeclarationAfter(generatedField, anchor)
        val newAddedDecl = addedDecl.shortenReferences()
        val beforeAddedDecl = newAddedDecl.prevSibling
        // Ensures a blank line before the inserted declaration: a directly adjacent declaration
        // gets newLine, and thinner whitespace is topped up by getLinesAddition.
        if (beforeAddedDecl is KtDeclaration) {
            newAddedDecl.parent.addBefore(newLine, newAddedDecl)
        } else if (beforeAddedDecl is PsiWhiteSpace && beforeAddedDecl.getLineCount() < 2){
            newAddedDecl.parent.addBefore(getLinesAddition(beforeAddedDecl), newAddedDecl)
        }

        val afterAddedDecl = newAddedDecl.nextSibling
        // Ensures a blank line after it by replacing whitespace of fewer than two lines with a
        // two-line break.
        if (afterAddedDecl is PsiWhiteSpace && afterAddedDecl.getLineCount() < 2) {
            replaceWhiteSpace(afterAddedDecl, 2)
        }

        return newAddedDecl
    }

    /**
     * Swaps the whitespace for a fresh element of linesCount line breaks and returns that new
     * element. It needs a previous sibling to anchor on.
     */
    private fun replaceWhiteSpace(whiteSpace: PsiWhiteSpace, linesCount: Int): PsiElement {
        val previousLine = whiteSpace.prevSibling
        whiteSpace.delete()
        previousLine.parent.addAfter(
            elementFactory.createNewLine(linesCount),
            previousLine
        )
        return previousLine.nextSibling
    }

    private fun getLinesAddition(whiteSpace: PsiWhiteSpace): PsiElement {
        // Tops whitespace up to two lines: a count of 0 takes lines[2] and a count of 1 takes
        // lines[1]. A key outside 0..2 falls back to a plain whitespace element.
        return lines[2 - whiteSpace.getLineCount()] ?: elementFactory.createWhiteSpace()
    }

    /**
     * Functions reuse property placement with no offset, so each one lands right after the last
     * property, or after the opening brace when there are none.
     */
    private fun addFunction(entityClass: KtClassOrObject, createdMethod: KtNamedFunction) {
        //place functions after the last entity field
        addProperty(entityClass, createdMethod, null)
    }

    /**
     * For a collection attribute whose element type is already the same collection kind, the
     * generics are re-wrapped in the collection FQN. Otherwise the element type becomes the single
     * generic, e.g. Set of com.x.Tag gives "kotlin.collections.MutableSet<com.x.Tag>". A
     * non-collection type keeps the nullability of the context property, and is nullable when the
     * context is not a property.
     */
    fun renderType(attribute: EntityAttribute, context: KtElement): String {
        return getCollectionType(attribute)?.let { collectionTypeFqn ->
            attribute.getTypeFqn(nullable = false, context).let { typeFqn ->
                if (KtCollectionType.isSame(KtCollectionType.from(collectionTypeFqn), KtCollectionType.from(typeFqn))) {
                    val generics = Fqn.ofFullName(typeFqn).generics
                    Fqn.ofFullName(collectionTypeFqn).wrap(*generics.toTypedArray()).getName(true)
                } else {
                    "$collectionTypeFqn<$typeFqn>"
                }
            }
        } ?: run {
            // Example: an existing "var age: Int" renders as "kotlin.Int", while for a class
            // context the result is "kotlin.Int?".
            attribute.getTypeFqn((context as? KtProperty)?.isNullable() ?: true, context)
        }
    }


    /**
     * Drops everything from the last "?" onward, e.g. "kotlin.String?" becomes "kotlin.String";
     * text without "?" is returned unchanged.
     */
    private fun renderNonNullableType(attribute: EntityAttribute, context: KtElement): String {
        return renderType(attribute, context).substringBeforeLast("?")
    }

    private fun EntityAttribute.getTypeFqn(nullable: Boolean = true, context: KtElement) =
        when (KotlinPluginModeProvider.currentPluginMode) {
            KotlinPluginMode.K1 -> getTypeFqnK1(nullable, context)
            KotlinPluginMode.K2 -> getTypeFqnK2(nullable, context)
        }


    /**
     * Parses the Java type text from EntityWriterUtils, converts it with the K1 resolution facade
     * of the context, renders it in source form and appends "?" when nullable.
     */
    private fun EntityAttribute.getTypeFqnK1(nullable: Boolean = true, context: KtElement) : String {
        val psiType = javaPsiFacade.parserFacade.createTypeFromText(EntityWriterUtils.getTypeFqn(this), null)
        val type = psiType.resolveToKotlinType(KotlinCacheService.getInstance(project).getResolutionFacade(listOf(context)))
        val str = IdeDescriptorRenderers.SOURCE_CODE_TYPES.renderType(type)
        return if(nullable) "$str?" else str
    }

    private fun EntityAttribute.getTypeFqnK2(nullable: Boolean = true, context: KtElement) = allowAnalysisFromWriteAction {
        allowAnalysisOnEdt {
            analyze(context) {
                // Same input as the K1 variant, but converted to a KaType within an analysis
                // session of the context and rendered with qualified names through the renderType
                // helper below.
                val typePsi = javaPsiFacade.parserFacade.createTypeFromText(EntityWriterUtils.getTypeFqn(this@getTypeFqnK2), null)
                // Types that can't be mapped fall back to Any
                val ka = typePsi.asKaType(context)?:builtinTypes.any
                val str = renderType(ka)
                if(nullable) "$str?" else str
            }
        }
    }

    /**
     * Keeps the model's attribute order. Membership uses the EntityAttribute keys from
     * getExistingFields, so only attributes without a matched property are returned.
     */
    private fun getPropsToInsert(entity: Entity, existingProps: LinkedHashMap<EntityAttribute, KtProperty>): MutableList<EntityAttribute> {
        val props = mutableListOf<EntityAttribute>()
        entity.attributes.forEach {
            if(!existingProps.containsKey(it))
                props.add(it)
        }
        return props
    }

    /**
     * Updates one property in place. It returns early for an unnamed property or an unknown type
     * unless forced. It then renames the declaration only (not its usages), replaces the type and
     * default value when the rendered type differs, applies read-only, updates and adds
     * annotations, and for enums regenerates the accessors when their signature changed.
     */
    @OptIn(KaAllowAnalysisFromWriteAction::class, KaAllowAnalysisOnEdt::class)
    private fun modifyAttribute(entity: Entity, attribute: EntityAttribute, attrProp: KtProperty, isCommitUnknownType: Boolean = false) {
        val oldName = attrProp.name ?: return
        if (!isCommitUnknownType && attribute.isUnknownType) return
        // The property type is resolved while a write action may be running on the EDT
        val oldType = allowAnalysisFromWriteAction {
            allowAnalysisOnEdt {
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
        // The analyzed class FQN is compared as text with renderType's output, and any difference
        // replaces the type reference and recomputes the default value.
        if (oldType != newType) {
            val newTypeReference = elementFactory.createType(newType)
            attrProp.typeReference!!.replace(newTypeReference)
            modifyValue(attribute, attrProp)
        }
        setReadOnly(attrProp, attribute.isReadOnly)
        shortenReferences(attrProp)
        if (!methodsSignatureChanged && attribute.isEnum) {
            // Built from the old name, e.g. "status" gives "getStatus", to find the model's
            // recorded enum getter and compare its type with the attribute's current type.
            val getterName = "get" + oldName.substring(0, 1).uppercase() + oldName.substring(1)
            val getterMethod = entity.methods.firstOrNull { getterName == it.name }
            if (getterMethod != null && attribute.getTypeFqn(context = attrProp) != getterMethod.type) {
                methodsSignatureChanged = true
            }
        }
        modifyExistingAnnotations(attrProp, entity, attribute)
        attrProp.addNewAnnotations(entity, attribute)
        // Removes the property's own getter, and its setter unless that setter is private, then
        // inserts the regenerated getter (and setter, if a subclass supplies one). The MethodImpl
        // overload skips names the class already declares and does nothing when it has no
        // properties.
        if (methodsSignatureChanged && attribute.isEnum) {
            if (attrProp is KtProperty) {
                val getter = attrProp.getter
                getter?.delete()
                if (attrProp.setter?.isPrivate() != true) {
                    attrProp.setter?.delete()
                }
            }
            val newMethods = LinkedList<MethodImpl>()
            val getter = generateGetter(entity, attribute, attrProp)
            newMethods.add(getter)
            (entity as? EntityModel)?.methods?.add(getter.method)

            if (!attribute.isReadOnly) {
                // generateSetter in this class always returns null, so no setter is added here.
                val setter = generateSetter(entity, attribute, attrProp)
                if (setter != null) {
                    newMethods.add(setter)
                    (entity as? EntityModel)?.methods?.add(setter.method)
                }
            }
            attrProp.containingClass()?.let { insertMethods(it, newMethods) }
        }
    }

    /**
     * Delegates default-value rewriting to the KtEntityAttributeUpdater found for the declaration.
     */
    private fun modifyValue(attribute: EntityAttribute, attrProp: KtCallableDeclaration) {
        KtEntityAttributeUpdater.getInstance(attrProp).modifyDefaultValue(attribute, attrProp)
    }

    open fun generateGetter(
            entity: Entity,
            attribute: EntityAttribute,
            context: KtElement): MethodImpl {
        val name = attribute.name
        // JavaBeans capitalization: "name" gives "Name", but a name whose second letter is
        // uppercase, such as "xCoord", stays as is.
        val upped = StringUtil.capitalizeWithJavaBeanConvention(name)
        val className = attribute.getTypeFqn(context = context)
        val collectionType = attribute.collectionType
        val type = if (collectionType != null) collectionType.fqn + "<" + className + ">" else className

        var impl = ""
        if (attribute.isEnum) {
            impl = "    fun get%1\$s(): %3\$s? = %2\$s?.let { %3\$s.fromId(it) }".format(upped, name, attribute.type!!.fqn)
        } else if (attribute.isTransient && !attribute.isCreateField) {
            impl += "@" + JpaAttributeAnnotation.Transient.getFqn(project, ModuleUtil.findModuleForPsiElement(context)) + "\n"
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
        if (fields.isEmpty()) return

        // Names only are compared, so an existing overload with a different signature also blocks
        // insertion. The filter runs before any insertion, so two same-named entries in methods
        // are both inserted.
        insertMethods(entityClass, methods.filter { method ->
            entityClass.getDeclarations().filterIsInstance<KtFunction>().none { it.name == method.method.name }
        }.map { it.implementation })
    }

    /**
     * Returns no setter here; an override may return one, which modifyAttribute then inserts and
     * records in the model.
     */
    open fun generateSetter(entity: Entity, attribute: EntityAttribute, context: KtElement): MethodImpl? {
        return null
    }

    /**
     * Dispatches on the active Kotlin plugin mode, because the K1 and K2 paths resolve annotation
     * classes differently.
     */
    private fun modifyExistingAnnotations(property: KtProperty, entity: Entity, attribute: EntityAttribute) {
        return when (KotlinPluginModeProvider.currentPluginMode) {
            KotlinPluginMode.K1 -> modifyExistingAnnotationsK1(property, entity, attribute)
            KotlinPluginMode.K2 -> modifyExistingAnnotationsK2(property, entity, attribute)
        }
    }


    /**
     * Resolves each annotation entry to its class and FQN, skipping unresolvable entries. Then it
     * runs the generic and the special-case update with the short class name, which is the key
     * attrAnnotations uses.
     */
    private fun modifyExistingAnnotationsK1(property: KtDeclaration, entity: Entity, attribute: EntityAttribute) {
        for (annotation in property.annotationEntries) {
            val className = annotation.toAnnotationClass() ?: continue
            val annotationFqn = className.getFqn() ?: continue
            val annotationName = ClassUtil.extractClassName(annotationFqn)

            processingModifyExistingAnnotations(entity, attribute, annotation, annotationName)
            additionalProcessingModifyExistingAnnotations(entity, attribute, annotation, annotationName)
        }
    }

    /**
     * Reads the annotations that apply to the property's backing field, keeping only those with a
     * source entry. Keyed by FQN, so repeated annotations of one class collapse to the last entry.
     * Returns without change when the property has no backing field symbol.
     */
    @OptIn(KaAllowAnalysisFromWriteAction::class, KaAllowAnalysisOnEdt::class)
    private fun modifyExistingAnnotationsK2(property: KtProperty, entity: Entity, attribute: EntityAttribute) {
        // analysis may be requested from a write action on the EDT
        val entryNames = allowAnalysisFromWriteAction {
            allowAnalysisOnEdt {
                analyze(property) {
                    (property.symbol as? KaPropertySymbol)?.backingFieldSymbol?.annotations
                            ?.mapNotNull { annotation ->
                                modifyExistingAnnotationsK2ToNameEntryPair(annotation)
                            }?.toMap()
                }
            }
        } ?: return

        entryNames.forEach {
            val annotationName = ClassUtil.extractClassName(it.key)
            processingModifyExistingAnnotations(entity, attribute, it.value, annotationName)
            additionalProcessingModifyExistingAnnotations(entity, attribute, it.value, annotationName)
        }
    }

    /** The qualified name of an annotation with its entry in source, or null when either is unknown. */
    private fun modifyExistingAnnotationsK2ToNameEntryPair(
        annotation: org.jetbrains.kotlin.analysis.api.annotations.KaAnnotation
    ): Pair<String, KtAnnotationEntry>? {
        val fqn = annotation.classId?.asFqNameString() ?: return null
        val entry = annotation.psi as? KtAnnotationEntry ?: return null
        return fqn to entry
    }

    private fun processingModifyExistingAnnotations(entity: Entity, attribute: EntityAttribute, annotation: KtAnnotationEntry, annotationName: String) {
        val currAnnotation = attrAnnotations[annotationName]
        if (currAnnotation == null || !currAnnotation.isModify) {
            return
        }
        if (currAnnotation.isInsert(attribute, entity)) {
            val existingParams = getExistingParams(annotation)
            val annParams = LinkedHashMap(existingParams)
            val generateParams = getAnnotationParams(currAnnotation, attribute, entity, shortNamesAnnotationRenderer)

            // if annotation not changed, no need to replace
            if (!currAnnotation.isChangeParams(attribute, annParams, generateParams, entity.module)) {
                return
            }

            // The replacement's parameters are rendered with the full-name renderer and include
            // the attribute's unknown parameters, so those survive the rewrite.
            val model = currAnnotation.generateModel(attribute, entity, getAnnotationParams(currAnnotation, attribute, entity, annotationRenderer), project)
            val newAnnotationText = annotationRenderer.render(model)
            val newAnnotation = elementFactory.createAnnotationEntry(newAnnotationText)
            val insertedAnnotation = annotation.replace(newAnnotation)
            shortenReferences(insertedAnnotation as KtElement)
        } else {
            annotation.delete()
        }
    }

    /**
     * Renders the applicable constraint annotations as text without inserting them; all other
     * annotation handlers are ignored.
     */
    override fun getValidationAnnotationsText(entity: Entity, attribute: EntityAttribute): List<String> {
        val generatedValidationAnnotations = mutableListOf<String>()
        for (attrAnnotation in attrAnnotations.values) {
            if (attrAnnotation is AbstractConstraintAnnotation) {
                val isModelConstraintApplicable = attrAnnotation.isInsert(attribute, entity)
                if (isModelConstraintApplicable) {
                    val model = attrAnnotation.generateModel(attribute, entity, project)
                    val annotationText = annotationRenderer.render(model)
                    generatedValidationAnnotations.add(annotationText)
                }
            }
        }

        return generatedValidationAnnotations
    }

    /**
     * Ensures blank-line separation on both sides of a newly created field. A field without a
     * Kotlin declaration origin is left as is.
     */
    override fun addNewLinesIfNeed(createdField: PsiField) {
        val declaration = (createdField as KtLightDeclaration<*, *>).kotlinOrigin as? KtDeclaration ?: return
        addNewLineIfNeed(declaration, declaration.prevSibling, true)
        addNewLineIfNeed(declaration, declaration.nextSibling, false)
    }

    /**
     * A non-whitespace neighbor gets a new break: one line break for constructor parameters, two
     * for other declarations. Whitespace with no line break gets "\n\n" appended, with one break
     * gets "\n", and with two or more is left unchanged. The preceding whitespace is also kept
     * when the element before it is a PsiField.
     */
    private fun addNewLineIfNeed(declaration: KtDeclaration, sibling: PsiElement?, isPrev: Boolean) {
        if (sibling == null) return
        val factory = KtPsiFactory(declaration.project, false)
        if (sibling !is PsiWhiteSpace) {
            val lineBreaks = if (declaration is KtParameter) 1 else 2
            val newWhiteSpaceElem = factory.createNewLine(lineBreaks)
            if (isPrev) {
                sibling.parent.addBefore(newWhiteSpaceElem, declaration)
            } else {
                sibling.parent.addAfter(newWhiteSpaceElem, declaration)
            }
        } else {
            if (isPrev && sibling.getPrevSiblingIgnoringWhitespace() is PsiField) return
            val whiteSpaceText = sibling.text
            val countNewLine = StringUtil.countNewLines(whiteSpaceText)
            val additionalWhiteSpaceText = when (countNewLine) {
                0 -> "\n\n"
                1 -> "\n"
                else -> null
            }
            if (additionalWhiteSpaceText != null) {
                val newWhiteSpaceElem = factory.createWhiteSpace(whiteSpaceText + additionalWhiteSpaceText)
                sibling.replace(newWhiteSpaceElem)
            }
        }
    }

    /**
     * Adds each applicable annotation not yet present by FQN as an attribute annotation, then
     * shortens the whole declaration. It is used for getter functions, and every handler must
     * supply an FQN for the !! to hold.
     */
    private fun addNewAnnotations(
            entity: Entity,
            attr: EntityAttribute,
            declaration: KtDeclaration
    ) {
        val module = entity.module
        for (attrAnnotation in attrAnnotations.values) {
            val annotationFqn = attrAnnotation.getFqn(project, module)!!
            val ann = declaration.findAnnotation(annotationFqn)
            if (ann == null && attrAnnotation.isInsert(attr, entity)) {
                val model = attrAnnotation.generateModel(attr, entity, declaration.project)
                val code = annotationRenderer.render(model)
                addAnnotation(declaration, elementFactory.createAnnotationEntry(code), true)
            }
        }
        shortenReferences(declaration)
    }

    /**
     * Renders each generated parameter value to text with the given renderer. The flag passed to
     * renderParameter is true only when the model has exactly one parameter and it is "value". The
     * attribute's unknown parameters are merged afterwards and override generated ones of the same
     * name.
     */
    private fun getAnnotationParams(
            currAnnotation: Annotation,
            attribute: EntityAttribute,
            entity: Entity,
            annotationRenderer: AnnotationRenderer
    ): LinkedHashMap<String, String> {
        val model = currAnnotation.generateModel(attribute, entity, project)
        val destination = model.parameters.mapValuesTo(LinkedHashMap()) { (anno, paramValue) ->
            val builder = StringBuilder()
            annotationRenderer.renderParameter(
                    builder, paramValue, model.parameters.size == 1 && anno == "value")
            return@mapValuesTo builder.toString()
        }
        val result = LinkedHashMap(destination.toMap())
        //add unknown params
        val unknownParams = attribute.getAnnotationUnknownParams(currAnnotation.name)
        result.putAll(unknownParams)
        return result
    }

    /**
     * Special cases by short name. ReadOnly is removed when the attribute is not read-only.
     * JoinTable stays only on to-many attributes: it is deleted when the attribute's join table is
     * the NULL_ANNOTATION sentinel (compared by identity) and updated only for an owning
     * many-to-many. One-to-many and non-owning many-to-many keep it unchanged.
     */
    private fun additionalProcessingModifyExistingAnnotations(
            entity: Entity, attribute: EntityAttribute, annotation: KtAnnotationEntry, identifier: String
    ) {
        when (identifier) {
            "ReadOnly" -> {
                if (!attribute.isReadOnly) {
                    annotation.delete()
                }
            }
            "JoinColumns" -> modifyJoinColumns(attribute, annotation)
            "JoinTable" -> {
                if ((attribute.cardinality == EntityAttribute.Cardinality.MANY_TO_MANY)
                        || (attribute.cardinality == EntityAttribute.Cardinality.ONE_TO_MANY)) {
                    if (attribute.joinTable === JoinTable.NULL_ANNOTATION) {
                        annotation.delete()
                    } else if ((attribute.cardinality == EntityAttribute.Cardinality.MANY_TO_MANY) && attribute.isOwner) {
                        modifyJoinTableAnnotation(entity, attribute, annotation)
                    }
                } else {
                    annotation.delete()
                }
            }
        }
    }

    private fun modifyJoinTableAnnotation(entityModel: Entity, attribute: EntityAttribute, joinTableAnnotation: KtAnnotationEntry) {
        val entityModelOwner = joinTableAnnotation.getContainingClass()
        val entity: Entity = if (entityModelOwner != null) {
            EntityPsi.getInstance(entityModelOwner) ?: entityModel
        } else entityModel
        val jt = attribute.joinTable
        if (attribute.cardinality == EntityAttribute.Cardinality.MANY_TO_MANY && jt !== JoinTable.NULL_ANNOTATION) {
            val implicitNameStrategy: ImplicitNamingStrategy =
                IntellijDatabaseManager.getInstance(project).getImplicitNameStrategy()
            // The table name argument is written when the model name differs from this default, or
            // when a name argument already exists.
            val defaultJoinTableName = implicitNameStrategy.determineJoinTableName(entity, attribute)
            //name
            if (jt.name != null && (jt.name != defaultJoinTableName
                            || getAnnotationArguments(joinTableAnnotation, "name").isNotEmpty())
            ) {
                addOrReplaceArgument(joinTableAnnotation as KtCallElement, "name", AnnotationHelper.wrap(jt.name))
            }
            //inverseJoinColumns
            val inverseJoinColumns = getAnnotationArguments(joinTableAnnotation, "inverseJoinColumns")
            if (inverseJoinColumns.size > 1) {
                throw UnsupportedOperationException("Using several JoinColumn annotations is not supported yet")
            } else if (inverseJoinColumns.size == 1) {
                val joinColumnAnn = inverseJoinColumns[0] as KtCallExpression
                // The naming strategy must return at least one column, since element 0 is read
                // unguarded.
                val defaultJoinColumn = implicitNameStrategy.determineInverseJoinColumn(entity, attribute)[0]
                modifyJoinColumn(joinColumnAnn, jt.firstInverseJoinColumn, defaultJoinColumn)
            } else {
                val defaultJoinColumn = implicitNameStrategy.determineInverseJoinColumn(entity, attribute)[0]
                // With no inverse join columns present, one is added only for a non-empty name
                // that differs from both the NULL_ANNOTATION sentinel's name and the default.
                if (!jt.firstInverseJoinColumn.name.isNullOrEmpty()
                        && jt.firstInverseJoinColumn.name != JoinColumn.NULL_ANNOTATION.name
                        && jt.firstInverseJoinColumn.name != defaultJoinColumn.name) {
                    addJoinColumnArgument("inverseJoinColumns", jt.firstInverseJoinColumn.name!!, joinTableAnnotation)
                }
            }
            //joinColumns
            val joinColumns = getAnnotationArguments(joinTableAnnotation, "joinColumns")
            if (joinColumns.size > 1) {
                throw UnsupportedOperationException("Using several JoinColumn annotations is not supported yet")
            } else if (joinColumns.size == 1) {
                val joinColumnAnn = joinColumns[0] as KtCallExpression
                val defaultJoinColumn = implicitNameStrategy.determineJoinColumnName(entity, attribute)[0]
                modifyJoinColumn(joinColumnAnn, jt.firstJoinColumn, defaultJoinColumn)
            } else {
                val defaultJoinColumn =
                    implicitNameStrategy.determineJoinColumnName(
                        entity,
                        attribute
                    )[0]
                if (!jt.firstJoinColumn.name.isNullOrEmpty()
                        && jt.firstJoinColumn.name != JoinColumn.NULL_ANNOTATION.name
                        && jt.firstJoinColumn.name != defaultJoinColumn.name) {
                    addJoinColumnArgument("joinColumns", jt.firstJoinColumn.name!!, joinTableAnnotation)
                }
            }
        } else {
            joinTableAnnotation.delete()
        }
    }

    /**
     * Builds a one-element array holding @<JoinColumn fqn>(name = ...), renders it as array text
     * and appends it to argument argName. Nothing happens when no AnnotationAppender exists for
     * the annotation.
     */
    private fun addJoinColumnArgument(argName: String, joinColumnName: String,
                                      mainAnnotation: PsiElement) {
        val annotationParameter = ArrayParameter.single(
            AnnotationModel.builder(getJpaFqn(project, mainAnnotation.module(),
                JpaAttributeAnnotation.JoinColumn))
                .add("name", joinColumnName)
                .build()
        )
        val joinColumnArgumentText = KotlinAnnotationRenderer().run {
            val builder = StringBuilder()
            renderAnnotationArray(builder, annotationParameter, false)
            builder.toString()
        }
        AnnotationAppender.getInstance(mainAnnotation)?.addAnnotationParameterValue(
            mainAnnotation,
            argName,
            joinColumnArgumentText)
    }

    /**
     * referencedColumnName is rewritten only when the model has a value and the annotation already
     * has that argument; otherwise the argument is removed, so this never adds a new one. name is
     * written when non-empty and either already present or different from the default, e.g. model
     * "order_id" equal to the default with no name argument stays implicit.
     */
    private fun modifyJoinColumn(
        joinColumnAnn: KtCallExpression, joinColumn: JoinColumn,
        defaultJoinColumn: JoinColumn
    ) {
        val referencedColumnAttributeName = "referencedColumnName"
        val nameAttributeName = "name"
        if (!joinColumn.referencedColumnName.isNullOrEmpty() &&
            getAnnotationArguments(joinColumnAnn, referencedColumnAttributeName).isNotEmpty()
        ) {
            addOrReplaceArgument(
                joinColumnAnn as KtCallElement,
                referencedColumnAttributeName,
                AnnotationHelper.wrap(joinColumn.referencedColumnName)
            )
        } else {
            removeArgument(joinColumnAnn as KtCallElement, referencedColumnAttributeName)
        }
        if (!joinColumn.name.isNullOrEmpty() &&
            (getAnnotationArguments(
                joinColumnAnn,
                nameAttributeName
            ).isNotEmpty() || defaultJoinColumn.name != joinColumn.name)
        ) {
            addOrReplaceArgument(
                joinColumnAnn as KtCallElement,
                nameAttributeName,
                AnnotationHelper.wrap(joinColumn.name)
            )
        } else {
            removeArgument(joinColumnAnn as KtCallElement, nameAttributeName)
        }
    }

    private fun modifyJoinColumns(attribute: EntityAttribute, annotation: KtAnnotationEntry) {
    }

    private fun getExistingParams(annotation: KtAnnotationEntry): Map<String, String> {
        return annotation.valueArgumentList
                ?.arguments
                ?.let { arguments ->
                    arguments.asSequence()
                            .map {
                                val argName = it.getArgumentName()?.asName?.identifier
                                val argValue = it.getArgumentExpression()?.text
                                argName to argValue
                            }
                            .filter { it.first != null && it.second != null }
                            .toMap() as Map<String, String>
                } ?: emptyMap()
    }

    /**
     * Same as the declaration variant, but the lookup resolves through a ClassId within analysis,
     * so aliased or imported annotations count as present. The dot-to-slash ClassId conversion
     * assumes top-level annotation classes.
     */
    @OptIn(KaAllowAnalysisFromWriteAction::class, KaAllowAnalysisOnEdt::class)
    private fun KtProperty.addNewAnnotations(entity: Entity, attr: EntityAttribute) {
        val module = entity.module

        for (attrAnnotation in attrAnnotations.values) {
            val annotationFqn = attrAnnotation.getFqn(this@KtEntityWriter.project, module)
            val annotationClassId = ClassId.fromString(annotationFqn!!.replace(".", "/"))

            // permit the lookup from a write action and on the EDT
            val ann = allowAnalysisFromWriteAction {
                allowAnalysisOnEdt {
                    analyze(this) {
                        this@addNewAnnotations.findAnnotation(annotationClassId)
                    }
                }
            }
            if (ann == null && attrAnnotation.isInsert(attr, entity)) {
                val model = attrAnnotation.generateModel(attr, entity, this.project)
                val code = annotationRenderer.render(model)
                addAnnotation(elementFactory.createAnnotationEntry(code), true)
            }
        }

        shortenReferences()
    }

    /**
     * Only properties that shouldNotBeDeleted rejects are candidates, and of those only ones whose
     * name is not a model attribute are deleted.
     */
    private fun deleteUnusedFields(entity: Entity, entityClass: KtClassOrObject) {
        for (declaration in entityClass.declarations) {
            if (declaration is KtProperty) {
                if (!shouldNotBeDeleted(declaration)) {
                    removeProperty(entity, declaration, false)
                }
            }
        }
    }

    /**
     * Blank names are skipped; forceDelete removes the property even when the model still has that
     * attribute.
     */
    private fun removeProperty(entity: Entity, property: KtProperty, forceDelete: Boolean) {
        val fieldName = property.name
        if (StringUtils.isBlank(fieldName)) {
            return
        }
        if (forceDelete || !entity.hasAttribute(fieldName)) {
            property.delete()
        }
    }

    /**
     * Matches properties to attributes by name. Iteration runs from the last property to the
     * first, so when two properties map to one attribute, the first in source wins, and the map's
     * entry order is the reverse of source order.
     */
    private fun getExistingFields(entity: Entity, entityClass: KtClassOrObject): LinkedHashMap<EntityAttribute, KtProperty> {
        val fields = entityClass.declarations.filterIsInstance<KtProperty>()

        val fieldMap = LinkedHashMap<EntityAttribute, KtProperty>(fields.size)
        for (field in fields.reversed()) {
            val fieldName = field.name

            if (fieldName.isNullOrBlank()) continue

            val attr = entity.getAttribute(fieldName)
            if (attr != null) {
                fieldMap[attr] = field
            }
        }

        return fieldMap
    }

    private fun shouldNotBeDeleted(property: KtProperty): Boolean {
        val annotations = property.annotationEntries
        return isStatic(property)
                || isFinal(property)
                || isTransient(property)
                || annotations.size == 0
                || annotations.size == 1
                && findAnnotation(property, JpaAttributeAnnotation.Transient) != null
    }

    private fun isStatic(property: KtProperty): Boolean {
        return false
    }

    private fun isFinal(property: KtProperty): Boolean {
        return !property.isVar
    }

    @OptIn(KaAllowAnalysisFromWriteAction::class, KaAllowAnalysisOnEdt::class)
    private fun isTransient(property: KtProperty): Boolean {
        return allowAnalysisFromWriteAction {
            allowAnalysisOnEdt {
                property.findAnnotation(JvmStandardClassIds.TRANSIENT_ANNOTATION_CLASS_ID) != null
            }
        }
    }

    /**
     * Delegates to the KtEntityAttributeUpdater found for the declaration; readOnly false
     * presumably undoes what true applies.
     */
    fun setReadOnly(property: KtCallableDeclaration, readOnly: Boolean) {
        KtEntityAttributeUpdater.getInstance(property).makeReadonly(property, readOnly)
    }

    open fun checkTypeDefsAnnotation(entity: Entity, psiClass: KtClassOrObject) {
        val typeDefs = findAnnotation(psiClass, "org.hibernate.annotations.TypeDefs")
        val typeDef = findAnnotation(psiClass, "org.hibernate.annotations.TypeDef")

        if (entity.hibernateTypes.isEmpty() && typeDefs == null && typeDef == null) {
            return
        }

        val annotation = typeDef ?: typeDefs

        if (entity.hibernateTypes.isEmpty()) {
            typeDef?.delete()
            typeDefs?.delete()
        } else {
            val generatedAnnotation = createTypeDefAnnotation(entity)

            if (generatedAnnotation != null
                && (annotation == null
                || !ComparisonUtil.isEquals(annotation.text, generatedAnnotation.text, ComparisonPolicy.IGNORE_WHITESPACES))
            ) {
                typeDef?.delete()
                typeDefs?.delete()

                psiClass.addAnnotation(generatedAnnotation).shortenReferences()
            }
        }
    }

    private fun createTypeDefAnnotation(entity: Entity): KtAnnotationEntry? {
        val hibernateTypes = entity.hibernateTypes
        val anno = when {
            hibernateTypes.isEmpty() -> return null
            hibernateTypes.size > 1 -> {
                AnnotationModelBuilder("org.hibernate.annotations.TypeDefs")
                    .add("value", ArrayParameter(hibernateTypes.map { getTypeModelAnnotation(it) }))
                    .build()
            }
            else -> getTypeModelAnnotation(hibernateTypes[0])
        }

        return elementFactory.createAnnotationEntry(annotationRenderer.render(anno))
    }

    private fun getTypeModelAnnotation(model: HibernateCustomTypeModel): AnnotationModel {
        AnnotationModelBuilder("org.hibernate.annotations.TypeDef")
            .apply { model.name?.let { add("name", it) } }
            .apply {
                model.typeClass
                    ?.qualifiedName
                    ?.apply { add("typeClass", ClassParameter(this)) }
            }
            .apply { if (model.defaultForType) add("defaultForType", ClassParameter(model.javaTypeFqn)) }
            .build().let { return it }
    }

    open fun checkAttributeOverrideAnnotation(entity: Entity, psiClass: KtClassOrObject) {
        val attributeOverrides = entity.attributeOverrides
        if (attributeOverrides.isEmpty())
            return

        if (null == findAnnotation(psiClass, JpaAttributeAnnotation.AttributeOverrides))
        {
            val ovrds = attributeOverrides
                .map { AttributeOverridesAnnotation.generateAttributeOverrideModel(it, project, entity.module) }
                .let { ArrayParameter(it).multiline() }

            val annoModel = AnnotationModel
                .builder(getJpaFqn(project, entity.module, JpaAttributeAnnotation.AttributeOverrides))
                .add("value", ovrds)
                .build()
                .let { annotationRenderer.render(it) }

            psiClass
                .addAnnotation(annoModel)
                .apply { shortenReferences(this) }
        }
    }

    /**
     * Updates the model's table name, then reruns the table check in its own undoable command. The
     * navigation element must be a KtClass, so objects fail on the cast.
     */
    override fun setTableName(entityPsi: EntityPsi, name: String?) {
        WriteCommandAction.writeCommandAction(project, *arrayOf(entityPsi.psiClass.containingFile))
            .withGroupId("Studio entity properties editor's write action")
            .withGlobalUndo()
            .run(ThrowableRunnable<RuntimeException> {
                val model = entityPsi.model.apply { setTable(name) }

                entityPsi.psiClass.let { checkTableAnnotation(model, it.navigationElement as KtClass) }
            })
    }

    override fun setEntityName(entityPsi: EntityPsi, name: String?) {
        WriteCommandAction.writeCommandAction(project, *arrayOf(entityPsi.psiClass.containingFile))
            .withGroupId("Studio entity properties editor's write action")
            .withGlobalUndo()
            .run(ThrowableRunnable<RuntimeException> {
                val model = entityPsi.model.apply { setName(name) }

                entityPsi.psiClass.let { checkEntityAnnotation(model, it.navigationElement as KtClass) }
            })

    }

    /**
     * An EntityPsi carries its class directly. Any other entity is searched by its non-blank name,
     * and the result is null when the name is blank or no class is found.
     */
    private fun getEntityPsiClass(entity: Entity): PsiClass? {
        val psiClass = if (entity is EntityPsi) {
            entity.psiClass
        } else {
            val name = entity.name?.takeIf { it.isNotBlank() }
            if (name != null) {
                EntitySearch.getInstance(project).findByName(name)
            } else {
                null
            }
        }

        return psiClass
    }

    /**
     * Trims leading and trailing characters up to space, control characters included, so template
     * indentation and trailing newlines don't reach the parser. Each function goes right after the
     * last property, so with several entries the later ones end up above the earlier ones.
     */
    fun insertMethods(entityClass: KtClassOrObject, newMethods: List<String>) = newMethods
        .forEach {
            elementFactory
                .createFunction(it.trim { c -> c <= ' ' })
                .let { f -> addFunction(entityClass, f) }
        }

    /**
     * Skipped for unknown types and when the return type cannot be resolved. It renames the
     * function to "get" plus the sanitized, capitalized attribute name, e.g. fullName gives
     * getFullName. It replaces and shortens the return type when the rendered type differs, then
     * runs the K1 annotation update and adds missing annotations.
     */
    @OptIn(KaAllowAnalysisFromWriteAction::class, KaAllowAnalysisOnEdt::class)
    private fun modifyMethodBasedAttribute(entity: Entity, attribute: EntityAttribute, ktFunction: KtFunction) {

        // Resolve the current return type; analysis is allowed inside write actions and on the EDT
        val returnTypeFqName = allowAnalysisFromWriteAction {
            allowAnalysisOnEdt {
                analyze(ktFunction) {
                    ktFunction.returnType.asClassFqName()
                }
            }
        }

        if (!attribute.isUnknownType && returnTypeFqName != null) {
            val oldName = ktFunction.name
            val newName = "get" + StringUtil.capitalizeWithJavaBeanConvention(
                StringUtil.sanitizeJavaIdentifier(attribute.name)
            )

            if (oldName != newName) {
                ktFunction.setName(newName)
            }

            val newTypeFqn = renderType(attribute, ktFunction)

            if (returnTypeFqName != newTypeFqn) {
                ktFunction.typeReference = elementFactory.createType(newTypeFqn)
                ktFunction.typeReference?.also {
                    shortenReferences(it)
                }
            }

            modifyExistingAnnotationsK1(ktFunction, entity, attribute)
            addNewAnnotations(entity, attribute, ktFunction)
        }
    }

    /**
     * Works on the Kotlin origin of a light annotation: a top-level entry, or a nested call such
     * as an element inside an annotation array. A null value removes the argument, and any other
     * value is written and shortened. Annotations without a Kotlin origin are ignored.
     */
    override fun setAnnotationValue(annotation: PsiAnnotation, attrName: String, attrValue: String?, isEnum: Boolean) {
        val ktAnnotationEntry = (annotation as? KtLightElement<*, *>)?.kotlinOrigin
        if (ktAnnotationEntry is KtAnnotationEntry) {
            if (attrValue == null) {
                removeArgument(ktAnnotationEntry, attrName)
            } else {
                var argument = addOrReplaceArgument(ktAnnotationEntry, attrName, attrValue)
                if (argument != null) {
                    argument = argument.shortenReferences()
                }
            }
        } else if (ktAnnotationEntry is KtCallExpression) {
            if (attrValue == null) {
                removeArgument(ktAnnotationEntry, attrName)
            } else {
                var argument = addOrReplaceArgument(ktAnnotationEntry, attrName, attrValue)
                if (argument != null) {
                    argument = argument.shortenReferences()
                }
            }
        }
    }

    // "isX" keeps the rest as is, "getX" is decapitalized
    private fun getterToProperty(methodName: String) = when {
        // "isActive" becomes "Active", with no decapitalization, and a name that is neither is/get
        // prefixed throws.
        methodName.startsWith("is") -> methodName.substring(2)
        // "getFirstName" becomes "firstName".
        methodName.startsWith("get") -> StringUtil.decapitalize(methodName.substring(3))
        else -> error("Not getter")
    }

    /**
     * Prefix test only; callers rely on it before calling getterToProperty, which throws for other
     * names.
     */
    private fun isGetter(name: String): Boolean {
        return name.startsWith("get") || name.startsWith("is")
    }

    private fun findAnnotation(declaration: KtDeclaration, annotationFqName: String): KtAnnotationEntry? =
        declaration.findAnnotation(annotationFqName)

    private fun findAnnotation(declaration: KtDeclaration, annotationDescriptor: AnnotationDescriptor): KtAnnotationEntry? =
        declaration.findAnnotation(annotationDescriptor)

    private fun removeArgument(call: KtCallElement, name: String) = call.removeArgument(name)

    private fun getAnnotationArguments(annotation: KtAnnotationEntry, name: String?) = annotation.getAnnotationArguments(name)

    private fun getAnnotationArguments(call: KtCallExpression, name: String?) = call.getAnnotationArguments(name)

    /**
     * Routes through the shared factory so that inserted argument text is parsed like everything
     * else here.
     */
    private fun addOrReplaceArgument(call: KtCallElement, name: String, value: String): KtValueArgument? {
        return call.addOrReplaceArgument(name, value, elementFactory)
    }

    /**
     * Parses the text into an annotation entry and hands it to KtEntityWriterHelper. isAttribute
     * is passed through unchanged.
     */
    protected fun addAnnotation(
            declaration: KtDeclaration,
            text: String,
            isAttribute: Boolean = false
    ): KtAnnotationEntry {
        val annotationEntry = elementFactory.createAnnotationEntry(text)
        return addAnnotation(declaration, annotationEntry, isAttribute)
    }


    /**
     * Actual placement is delegated to the project's KtEntityWriterHelper, and the returned entry
     * is the one in the tree.
     */
    private fun addAnnotation(
            declaration: KtDeclaration,
            annotation: KtAnnotationEntry,
            isAttribute: Boolean = false
    ): KtAnnotationEntry {
        return KtEntityWriterHelper.getInstance(declaration.project)
            .addAnnotation(declaration, annotation, isAttribute)
    }

    /**
     * These extensions would compile to the same JVM signatures as the protected
     * addAnnotation(declaration, ...) members, so they get a different JVM name. The two
     * extensions differ in parameter type, so sharing addAnnotationExt causes no clash.
     */
    @JvmName("addAnnotationExt")
    protected fun KtDeclaration.addAnnotation(text: String, isAttribute: Boolean = false): KtAnnotationEntry =
        addAnnotation(this, text, isAttribute)

    @JvmName("addAnnotationExt")
    protected fun KtDeclaration.addAnnotation(annotation: KtAnnotationEntry, isAttribute: Boolean = false): KtAnnotationEntry =
        addAnnotation(this, annotation, isAttribute)

    /**
     * Finds the light field with the property's name in its class's light class. It is null when
     * either is missing, and the !! requires the property to be inside a class.
     */
    private fun propertyToJavaField(property: KtProperty): PsiField? {
        val lightClass = KotlinAsJavaSupport.getInstance(property.project)
            .getLightClass(property.containingClass()!!)
        return lightClass?.findFieldByName(property.name, false)
    }

    /**
     * Adds open to a Kotlin class; any class without a Kotlin class or object origin is ignored.
     */
    override fun openEntityClass(entityClass: PsiClass) {
        val ktClass = entityClass.navigationElement as? KtClassOrObject ?: return
        ktClass.addModifier(KtTokens.OPEN_KEYWORD)
    }

    /**
     * Searches every comment in the class, nested ones included, using the inherited text check.
     * Returns false for anything that is not a Kotlin class, objects included.
     */
    override fun isCommentedAttr(entityClass: PsiClass, attribute: EntityAttributeModel): Boolean {
        val ktClass = (entityClass as? KtLightClass)?.kotlinOrigin as? KtClass ?: return false
        return ktClass.descendants()
                .filterIsInstance<PsiComment>()
                .any { isCommentedAttr(it.text, attribute) }
    }

    private fun checkBatchSizeAnnotation(entity: Entity, entityClass: KtClassOrObject) {
        val module = entityClass.module()
        var annotation = findAnnotation(entityClass, "org.hibernate.annotations.BatchSize")

        if (annotation == null) {
            if (entity.batchSize != null) {
                entityClass.modifierList ?: return

                if (HProjectUtils.isHibernateProject(project, module)) {
                    annotation = addAnnotation(entityClass, "@org.hibernate.annotations.BatchSize").shortenReferences()

                    addOrReplaceArgument(annotation, "size", "${entity.batchSize}")
                }
            }
        } else {
            if (entity.batchSize == null) {
                annotation.delete()
            } else {
                addOrReplaceArgument(annotation, "size", "${entity.batchSize}")
            }
        }
    }

}

/**
 * This suppression belongs to ensureModifierState, the function declared after the comment lines.
 */
@Suppress("UsePropertyAccessSyntax", "unused")

// Writes entity attributes into Kotlin entity classes: checks whether a property may be open,
// inserts properties and functions into a class body, and renders attribute types and annotations.


fun KtModifierListOwner.ensureModifierState(modifier: KtModifierKeywordToken, shouldBe:Boolean) {
    // Makes the modifier's presence equal shouldBe and touches the PSI only when it differs, so
    // repeated calls are no-ops. For example OPEN_KEYWORD with false turns "open class A" into
    // "class A".
    if (shouldBe) {
        if (!hasModifier(modifier))
            addModifier(modifier)
    } else {
        if (hasModifier(modifier))
            removeModifier(modifier)
    }
}

/**
 * Escapes quotes, backslashes and control characters for a Kotlin string literal, e.g. a"b becomes
 * a\"b.
 */
fun String.escape(): String = StringUtil.escapeStringCharacters(this)

/**
 * Initializer for a collection property. Collection and Iterable both use mutableListOf(),
 * LinkedHashSet uses the java.util constructor, and other kinds call their implementationFqn with
 * no arguments.
 */
fun getCollectionConstructor(collectionType: Datatypes.CollectionDatatype): String =
    when(collectionType) {
        Datatypes.CollectionDatatype.Set -> "mutableSetOf()"
        Datatypes.CollectionDatatype.List -> "mutableListOf()"
        Datatypes.CollectionDatatype.Collection -> "mutableListOf()"
        Datatypes.CollectionDatatype.LinkedHashSet -> "java.util.LinkedHashSet()"
        Datatypes.CollectionDatatype.Map -> "mutableMapOf()"
        Datatypes.CollectionDatatype.Iterable -> "mutableListOf()"
        else -> "${collectionType.implementationFqn}()"
    }

/**
 * Collections get their constructor, a mandatory Boolean gets "false" and every other type, enums
 * included, gets "null".
 */
fun EntityAttribute.renderInitializer(): String {
    return if (collectionType != null) {
        getCollectionConstructor(collectionType!!)
    } else {
        when {
            isMandatory && type == Datatypes.BasicDatatype.Boolean -> "false"
            type is SimpleEnumPsiType -> "null"
            else -> "null"
        }
    }
}

private fun KtAnnotationEntry.getAnnotationArguments(name: String?): List<KtCallExpression> {
    // Without an explicit name, an unnamed, "value" or empty-named argument is accepted
    val possibleNames = if (name == null) listOf(null, "value", "") else listOf(name)
    val arg = valueArguments.firstOrNull { possibleNames.contains(it.getArgumentName()?.asName?.asString()) }
    return when (val expr = arg?.getArgumentExpression()) {
        is KtCollectionLiteralExpression -> expr.innerExpressions.mapNotNull { it as? KtCallExpression }
        is KtCallExpression -> if (expr.callName() == "arrayOf") expr.valueArguments.mapNotNull { expr -> expr.argumentExpression as? KtCallExpression } else listOf(expr)
        else -> listOf()
    }
}

/**
 * Unlike the entry variant, a string value is returned as a single element, which lets
 * modifyJoinColumn test whether name or referencedColumnName is present. Values that are neither
 * strings nor calls count as absent.
 */
private fun KtCallExpression.getAnnotationArguments(name: String?): List<KtExpression> {
    // Without an explicit name, an unnamed, "value" or empty-named argument is accepted
    val possibleNames = if (name == null) listOf(null, "value", "") else listOf(name)
    val arg : KtValueArgument? = valueArguments.firstOrNull { possibleNames.contains(it.getArgumentName()?.asName?.asString()) }
    return when (val expr = arg?.argumentExpression) {
        is KtStringTemplateExpression -> listOf(expr)
        is KtCollectionLiteralExpression -> expr.innerExpressions.mapNotNull { it as? KtCallExpression }
        is KtCallExpression -> if (expr.callName() == "arrayOf") expr.valueArguments.mapNotNull { expr -> expr.argumentExpression as? KtCallExpression } else listOf(expr)
        else -> listOf()
    }
}

/**
 * Text of the callee, e.g. "arrayOf"; it throws when the call has no callee expression.
 */
fun KtCallExpression.callName(): String = this.calleeExpression!!.text

/**
 * Runs the two-argument FQN lookup inside an analysis session, with analysis permitted from write
 * actions and on the EDT, which is where this writer calls it.
 */
@OptIn(KaAllowAnalysisOnEdt::class, KaAllowAnalysisFromWriteAction::class)
fun KtDeclaration.findAnnotation(annotationFqName: String): KtAnnotationEntry? {
    return allowAnalysisFromWriteAction {
        allowAnalysisOnEdt {
            analyze(this@findAnnotation) {
                findAnnotation(this@findAnnotation, annotationFqName)
            }
        }
    }
}

/**
 * Resolves the descriptor's FQN for this declaration's project and module before the lookup.
 */
fun KtDeclaration.findAnnotation(annotationDescriptor: AnnotationDescriptor): KtAnnotationEntry? {
    val fqName = annotationDescriptor.getFqn(project, module)
    return findAnnotation(fqName)
}

fun KtDeclaration.hasAnnotation(annotationFqn: String): Boolean {
    return this.findAnnotation(annotationFqn) != null
}

/**
 * Renders for source with fully qualified class names, e.g.
 * kotlin.collections.List<kotlin.String>, which is why extractSuperToNewParent's output resolves
 * without imports.
 */
internal fun KaSession.renderType(kaType: KaType): String {
    return kaType.render(KaTypeRendererForSource.WITH_QUALIFIED_NAMES, Variance.IN_VARIANCE)
}
