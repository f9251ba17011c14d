/*
 * Extension helpers over IntelliJ PSI and UAST used across the plug-in. They find classes,
 * directories and modules, read annotation attributes, and pick method, field and class names that
 * do not clash. They also locate accessors, classify types as collections, wrappers, primitives or
 * void, and run edits such as rename, reformat and navigation. Most are stateless wrappers over
 * platform utilities; language-specific answers come from TemplateHelper, which is looked up for
 * each element. waitUntilClassAvailable is the one asynchronous helper: it settles a promise once
 * indexing lets the class be found.
 */
package com.telsaria.ampjpb.util

import com.telsaria.ampintellij.util.ClassFinder
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.capitalize
import com.telsaria.ampintellij.util.commitDocument
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampintellij.util.ensureUniqueIn
import com.telsaria.ampintellij.util.findOverride
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationAppender
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationInfo
import com.telsaria.ampjpb.backend.ed.annotation.attr.AnnotationDescriptor
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation
import com.telsaria.ampjpb.completion.ExpressionCompletionProvider
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.reference.TemplateHelper
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.codeInsight.actions.OptimizeImportsProcessor
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.ModuleUtil
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.TestSourcesFilter
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.JavaPsiFacade
import com.intellij.openapi.diagnostic.Logger
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiAnnotationMethod
import com.intellij.psi.PsiAnnotationMemberValue
import com.intellij.psi.PsiArrayInitializerExpression
import com.intellij.psi.PsiArrayType
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiEllipsisType
import com.intellij.psi.PsiExpression
import com.intellij.psi.PsiField
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiLiteral
import com.intellij.psi.PsiLiteralExpression
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.PsiNameValuePair
import com.intellij.psi.PsiReferenceExpression
import com.intellij.psi.PsiReferenceList
import com.intellij.psi.PsiReturnStatement
import com.intellij.psi.PsiSubstitutor.EMPTY
import com.intellij.psi.PsiType
import com.intellij.psi.PsiTypes.voidType
import com.intellij.psi.PsiVariable
import com.intellij.psi.PsiWildcardType
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.impl.PsiImplUtil
import com.intellij.psi.impl.light.LightRecordCanonicalConstructor
import com.intellij.psi.impl.light.LightRecordMember
import com.intellij.psi.impl.source.PsiClassReferenceType
import com.intellij.psi.impl.source.PsiImmediateClassType
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopesCore
import com.intellij.psi.search.SearchScope
import com.intellij.psi.util.InheritanceUtil
import com.intellij.psi.util.MethodSignatureUtil
import com.intellij.psi.util.PropertyUtil
import com.intellij.psi.util.PsiFormatUtil
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.psi.util.PsiUtil
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.startOffset
import com.intellij.refactoring.rename.RenameProcessor
import com.intellij.refactoring.rename.RenamePsiElementProcessor
import com.intellij.util.IncorrectOperationException
import com.intellij.util.PsiNavigateUtil
import com.intellij.util.application
import com.intellij.util.ui.EDT
import com.siyeh.ig.psiutils.ExpressionUtils
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.jps.model.module.JpsModuleSourceRootType
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UDeclaration
import org.jetbrains.uast.UEnumConstant
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.toUElement
import org.jetbrains.uast.tryResolve
import java.io.Serializable
import java.util.LinkedHashSet
import java.util.concurrent.TimeUnit
import kotlin.io.path.invariantSeparatorsPathString
import kotlin.properties.ReadOnlyProperty

/**
 * The delegated property looks the class up again on every read. A `val x by
 * project.libraryClass(fqn)` therefore keeps no cached result and can become non-null once the
 * class appears.
 */
fun Project.libraryClass(fqn: String, scope: GlobalSearchScope = GlobalSearchScope.allScope(this)) =
        ReadOnlyProperty<Any?, PsiClass?> { _, _ -> findLibraryClass(fqn, scope) }

/**
 * Cuts the canonical text at the first '<': java.util.List<java.lang.String> gives java.util.List,
 * while java.lang.String[] stays as it is.
 */
fun PsiType.fqnWithoutGenerics(): String = canonicalText.substringBefore("<")

fun PsiMethodCallExpression.argumentAt(index: Int): PsiExpression? {
    val args = argumentList.expressions
    // An out-of-range index gives null instead of throwing.
    if (args.size <= index) {
        return null
    }
    return args[index]
}

/**
 * Parses a throwaway field declaration and picks its child at fixed indices to get a standalone
 * comma token, so the path depends on how the Java parser lays out that exact text.
 */
fun PsiElementFactory.commaElement(): PsiElement =
        createFieldFromText("String[]a={null,null};", null).children[4].children[2]

/**
 * A null receiver, or an expression that is neither a reference nor a literal, gives null.
 */
fun PsiExpression?.resolveValue(): Any? {
    return when (this) {
        is PsiReferenceExpression -> {
            // A reference is accepted only when it folds to a String constant; numeric or other
            // constants give null.
            ExpressionUtils.computeConstantExpression(this) as? String
        }
        is PsiLiteralExpression -> {
            // Literal values come back as they are, so numbers, booleans, characters and strings
            // are all returned, and a null literal gives null.
            this.value
        }
        else -> null
    }
}

/**
 * Picks a source-root directory, preferring the given module.
 */
fun Project.guessDirectory(module: Module? = null, onlyTestDirectory: Boolean = false): PsiDirectory? {
    if (module != null) {
        // If the given module has no matching root, the search falls through to all modules
        // instead of returning null.
        findDirectory(module, onlyTestDirectory)?.let { return it }
    }
    // The given module is tried first; otherwise the first module, in module-manager order, that
    // has a suitable root is used.
    ModuleManager.getInstance(this).modules.forEach {
        findDirectory(it, onlyTestDirectory)?.let { return it }
    }
    return null
}

/**
 * Walks the module's source roots in ModuleRootManager order and returns the first one that has a
 * PSI directory.
 */
private fun Project.findDirectory(module: Module, onlyTestDirectory: Boolean): PsiDirectory? {
    for (dir in ModuleRootManager.getInstance(module).getSourceRoots(onlyTestDirectory)) {
        val directory = PsiManager.getInstance(this).findDirectory(dir)
        // When only test directories are wanted, each root is checked again with
        // TestSourcesFilter, because getSourceRoots(true) still includes production roots.
        if (directory != null && (!onlyTestDirectory || TestSourcesFilter.isTestSources(dir, this))) {
            return directory
        }
    }
    return null
}

/**
 * The default allScope covers both project sources and libraries.
 */
fun Project.findLibraryClass(
        fqn: String,
        scope: GlobalSearchScope = GlobalSearchScope.allScope(this)
): PsiClass? =
        ClassFinder.findClass(this, fqn, scope)

/**
 * Without the JvmName, this function and the extension above would compile to static methods with
 * the same parameters in this file's class, and their signatures would clash.
 */
@JvmName("findLibraryClassIn")
fun findLibraryClass(project: Project, fqn: String, scope: GlobalSearchScope = GlobalSearchScope.allScope(project)): PsiClass? =
        project.findLibraryClass(fqn, scope)

/**
 * The value is resolved through UAST, so enum references written in Java or in Kotlin both work.
 * The result is the constant's simple name, or null when the value is not an enum constant.
 */
val PsiAnnotationMemberValue.enumValue: String?
    get() = this.toUElement()?.tryResolve()?.toUElement(UEnumConstant::class.java)?.name

/**
 * Aliases are tried in order, and the first non-null value wins. For each alias, the declared
 * string value is read first, and the raw-literal fallback is used only when that is null.
 * Defaults from the annotation type are never consulted.
 */
fun PsiAnnotation.getDeclaredStringValue(vararg attributeAliases: String): String? {
    attributeAliases.forEach {
        (AnnotationUtil.getDeclaredStringAttributeValue(this, it)
                ?: tryGetValueFromAnnotationValueText(it))?.let { v -> return v }
    }
    return null
}

/**
 * Returns the first declared attribute value among [attributeAliases],
 * looking at the `value` attribute when no aliases are given.
 */
fun PsiAnnotation.findDeclaredAttributeValueElement(vararg attributeAliases: String): PsiAnnotationMemberValue? {
    (attributeAliases.takeIf { it.isNotEmpty() } ?: arrayOf("value")).forEach { attribute ->
        AnnotationUtil.findDeclaredAttribute(this, attribute)?.value?.let { return it }
    }
    return null
}

/**
 * Resolves the annotation type and reads the default of its first method with that name, skipping
 * inherited methods (false). The result is null when the type does not resolve, no such annotation
 * method exists, or the method has no default.
 */
fun PsiAnnotation.findDefaultAttributeValueElement(attribute: String): PsiAnnotationMemberValue? {
    return nameReferenceElement
            ?.resolve()
            ?.let { it as? PsiClass }
            ?.let { (it.findMethodsByName(attribute, false).firstOrNull() as? PsiAnnotationMethod)?.defaultValue }
}

/**
 * Unlike the getDeclared helpers, this ignores what the usage declares and evaluates only the
 * annotation type's default; a missing default gives null.
 */
fun PsiAnnotation.getDefaultAttributeValue(attribute: String): Any? {
    return findDefaultAttributeValueElement(attribute)?.let {
        JavaPsiFacade.getInstance(this.project)
                .constantEvaluationHelper.computeConstantExpression(it)
    }
}

private fun PsiAnnotation.tryGetValueFromAnnotationValueText(attributeAlias: String): String? {
    // Only literal values qualify here, so a reference to a constant or an array initializer gives
    // null.
    val literal = findDeclaredAttributeValue(attributeAlias) as? PsiLiteral ?: return null
    // When the literal has no string value, its raw text with the surrounding quotes removed is
    // used, so a non-string literal such as 5 comes back as "5".
    return (literal.value as? String ?: literal.text?.trim('"'))
}

fun PsiAnnotation.getDeclaredBooleanValue(vararg attributeAliases: String): Boolean? {
    // Returns the first alias that yields a boolean; the aliases are checked in the order they are
    // given.
    return attributeAliases.mapNotNull { attributeAlias ->
        AnnotationUtil.getBooleanAttributeValue(this, attributeAlias)
    }.firstOrNull()
}

fun PsiAnnotation.getDeclaredStringArray(vararg attributeAliases: String): List<String> {
    attributeAliases.forEach {
        val attributeValue = findDeclaredAttributeValue(it) ?: return@forEach
        // An inline array initializer is read element by element. Any other value goes through
        // arrayAttributeValues, so a single value is treated as a one-element list. Only the first
        // declared alias is used.
        if (attributeValue is PsiArrayInitializerExpression) {
           // Elements without a string value are dropped, so the rest of the list is still
           // returned.
           return attributeValue.initializers.mapNotNull { AnnotationUtil.getStringAttributeValue(it) }
        }
        return AnnotationUtil.arrayAttributeValues(attributeValue)
                .mapNotNull { AnnotationUtil.getStringAttributeValue(it) }
    }
    // When no alias is declared the result is an empty list, never null.
    return emptyList()
}

@Deprecated("use com.telsaria.ampintellij.util.PsiUtilsKt.toPsiClass")
fun PsiType?.toPsiClass(): PsiClass? =
        PsiTypesUtil.getPsiClass(this)

fun PsiClass.toPsiType(): PsiType =
        PsiTypesUtil.getClassType(this)

/**
 * Resolves within the module and its libraries. The Project overload below searches project
 * sources only, so library classes resolve only through this overload.
 */
fun String.toPsiType(module: Module): PsiClassType =
        PsiType.getTypeByName(this, module.project, module.moduleWithLibrariesScope)

fun String.toPsiType(project: Project): PsiClassType =
        PsiType.getTypeByName(this, project, GlobalSearchScope.projectScope(project))

/**
 * Wraps the type as a varargs type, for example String becomes String....
 */
fun PsiType.varArgType() = PsiEllipsisType(this)

/**
 * True when both are the same class, or when they share at least one directly listed interface. A
 * null receiver matches only a null argument, because its interface list is empty.
 */
fun PsiClass?.isSameOrHasSameInterface(psiClass: PsiClass?) =
        psiClass == this || (psiClass?.interfaces ?: emptyArray()).any { (this?.interfaces
                ?: emptyArray()).contains(it) }

/**
 * The field is searched in superclasses too. A null receiver or a missing field counts as not
 * nullable, and the nullability itself comes from isNullable().
 */
fun PsiClass?.isNullableField(fieldName: String) = this?.findFieldByName(fieldName, true)?.isNullable() == true


/**
 * Replace [com.intellij.psi.PsiWildcardType] with its bound (or `java.lang.Object` when there is none) like:
 * `Optional<? extends Parent>` will be turned into `Optional<Parent>`
 */
fun PsiClassType.fqnWithResolvedGenerics(project: Project): String {
    // When the class cannot be found, the canonical text comes back with its wildcards intact.
    val psiClass = findPsiClass(project) ?: return canonicalText
    val generics = parameters.map {
        // An unbounded wildcard becomes java.lang.Object, so List<?> becomes
        // List<java.lang.Object>.
        if (it is PsiWildcardType) it.bound ?: PsiType.getJavaLangObject(psiClass.manager, psiClass.resolveScope) else it
    }.joinToString(",") { it.canonicalText }

    // The resolved class's qualified name replaces the written one, and a type with no parameters
    // gets no angle brackets. Only top-level wildcards are replaced, so a wildcard nested inside
    // an argument, as in List<Map<?, ?>>, keeps its canonical text.
    return buildString {
        append(psiClass.qualifiedName)
        if (generics.isNotBlank()) {
            append("<").append(generics).append(">")
        }
    }
}

/**
 * The module that contains the element's file, or null when no module contains it.
 */
fun PsiElement.module(): Module? = ModuleUtil.findModuleForPsiElement(this)

val PsiElement.module: Module?
    get() = module()

fun PsiClassType.findPsiClass(project: Project): PsiClass? =
        if (this is PsiClassReferenceType) {
            // Reference types are resolved by their text name with generics stripped through the
            // whole-project search, instead of through the reference's own resolve.
            project.findLibraryClass(this.reference.qualifiedName.substringBefore("<"))
        } else PsiTypesUtil.getPsiClass(this)


fun PsiDirectory.module(): Module? = ModuleUtil.findModuleForFile(virtualFile, project)

val PsiDirectory.module: Module?
    get() = module()

/**
 * Null when the directory maps to no package.
 */
fun PsiDirectory.getPackage(): String? = JavaDirectoryService.getInstance().getPackage(this)?.qualifiedName

/**
 * Both conditions must hold, so excluded folders and folders outside source content give false.
 */
fun PsiDirectory.isUnderJavaPackage(project: Project): Boolean =
    com.intellij.openapi.roots.ProjectFileIndex.getInstance(project).isInSourceContent(virtualFile) &&
        JavaDirectoryService.getInstance().getPackage(this) != null

/**
 * PsiUtil.getPackageName reads the package of the class's file, so a nested class reports the same
 * package as its outer class.
 */
fun PsiClass.getPackage(): String? = PsiUtil.getPackageName(this)

/**
 * When no name is given, the annotation's value attribute is read.
 */
fun PsiAnnotation.getStringAttributeValue(attributeName: String? = null): String? =
        AnnotationUtil.getStringAttributeValue(this, attributeName)

fun VirtualFile.toPsiFile(project: Project): PsiFile? =
        PsiManager.getInstance(project).findFile(this)

/**
 * Casts to the requested PSI file type and gives null on a mismatch, for example when a
 * PsiJavaFile is requested for a Kotlin file. The reified overload has the same erased signature
 * as the one above, so it needs its own JvmName.
 */
@JvmName("toParametrizedPsiFile")
inline fun <reified T : PsiFile> VirtualFile.toPsiFile(project: Project): T? =
        toPsiFile(project) as? T

fun VirtualFile.toPsiDir(project: Project): PsiDirectory? =
        PsiManager.getInstance(project).findDirectory(this)

/**
 * Inherited methods are checked too, so a name that is taken in a superclass also moves the suffix
 * on.
 */
fun PsiClass.uniqueMethodName(baseMethodName: String, paramTypes: List<String>? = null): String {
    return this.allMethods
            .asSequence()
            .uniqueMethodName(baseMethodName, paramTypes)
}

/**
 * The base name comes from the other class's simple name; the result is null only when that class
 * has no name, as with an anonymous class.
 */
fun PsiClass.uniqueFieldName(psiClass: PsiClass): String? {
    return psiClass.name?.decapitalize()?.let { uniqueFieldName(it) }
}

/**
 * Field names from this class and its supers are collected into an ordered set, which
 * ensureUniqueIn checks the base name against.
 */
fun PsiClass.uniqueFieldName(baseFiledName: String): String {
    return baseFiledName.ensureUniqueIn(allFields.mapTo(LinkedHashSet(), PsiField::getName))
}

/**
 * Tries baseMethodName, then baseMethodName1, baseMethodName2 and so on until no method with that
 * name and those parameters exists. For example, with save and save1 taken, the result is save2.
 */
fun Sequence<PsiMethod>.uniqueMethodName(baseMethodName: String, paramTypes: List<String>? = null): String {
    var uniqueMethodName = baseMethodName
    var counter = 1
    // With paramTypes null the check is by name alone, so any overload blocks a name. The counter
    // starts at 1, so the first alternative is baseMethodName1 and never baseMethodName0.
    while (this.findMethodsBySignature(uniqueMethodName, paramTypes).any()) {
        uniqueMethodName = baseMethodName + counter++
    }
    return uniqueMethodName
}

/**
 * Finds the first method, inherited ones included, that matches the name and parameters and whose
 * return type can take the requested type.
 */
fun PsiClass.findSuitableMethod(
        methodName: String,
        paramTypes: List<String>? = null,
        type: PsiType? = null,
        containsName: Boolean = false,
): PsiMethod? {
    // A null type, or one that the Fqn conversion cannot turn back into a PsiType, leaves psiType
    // null, and that turns the return-type check off.
    val psiType = type?.let { Fqn.ofType(it) }?.toPsiType(project)
    // isAssignableFrom is asked of the method's return type. A method returning Object therefore
    // accepts a requested String, but a method returning String does not accept a requested
    // Object.
    return this.findMethodsBySignature(methodName, paramTypes, containsName).firstOrNull {
        when {
            // When no type is requested any name and parameter match is accepted; void or Unit
            // matches only void or Unit, because neither can be checked for assignability as a
            // class type.
            psiType == null || psiType.isVoidOrUnit() && it.returnType.isVoidOrUnit() -> true
            else -> it.returnType?.let { returnType -> Fqn.ofType(returnType) }?.toPsiType(project)
                    ?.isAssignableFrom(psiType) == true
        }
    }
}

private fun PsiClass.findMethodsBySignature(
        methodName: String,
        paramTypes: List<String>?,
        containsName: Boolean = false,
): Sequence<PsiMethod> = this.allMethods.asSequence().findMethodsBySignature(methodName, paramTypes, containsName)

private fun Sequence<PsiMethod>.findMethodsBySignature(
        methodName: String,
        paramTypes: List<String>?,
        containsName: Boolean = false,
): Sequence<PsiMethod> =
        this.filter {
            // Without containsName, equal length together with contains() means the names are
            // identical; with it, any method whose name contains methodName matches.
            if (it.name.contains(methodName) && (containsName || methodName.length == it.name.length)) {
                // A null paramTypes list skips the parameter check, so every overload that matches
                // by name is accepted.
                paramTypes?.let { types ->
                    val methodParams = it.parameterList.parameters
                    if (methodParams.size != types.size) {
                        return@filter false
                    }
                    // Types are compared as canonical text, so a name given without its package
                    // will never match.
                    return@filter types.indices.all { i ->
                        methodParams[i].type.canonicalText == types[i]
                    }
                }
                return@filter true
            }
            false
        }

/**
 * Files that exist only in memory have no virtual file and never count as being in a test root.
 */
fun PsiFile.isInTestRoot() = this.virtualFile != null && TestSourcesFilter.isTestSources(virtualFile, project)

/**
 * Compares the fully qualified names of the annotations written on the member. Annotations that
 * are inherited or come through meta-annotations are not seen, and a short name never matches.
 */
fun PsiMember.hasOneOfAnnotations(vararg fqns: String) = annotations
        .map(PsiAnnotation::getQualifiedName)
        .let { qualifiedNames ->
            fqns.any { qualifiedNames.contains(it) }
        }

/**
 * Returns the roots of the given kind, with a null entry wherever a root has no PSI directory, so
 * callers must handle nulls.
 */
fun Module.getSourceRoots(rootType: JpsModuleSourceRootType<*>): List<PsiDirectory?> =
        ModuleRootManager.getInstance(this)
                .getSourceRoots(rootType).map { it.toPsiDir(project) }

/**
 * Each member kind maps to the type it yields: a method's return type (null for constructors), a
 * variable's declared type, or a class's own type.
 */
fun PsiMember.getType(): PsiType? = when (this) {
    is PsiMethod -> returnType
    is PsiVariable -> type
    is PsiClass -> toPsiType()
    else -> null
}

fun PsiClass.getEditor(): TextEditor? {
    val psiFile = containingFile ?: return null
    val repoVf = psiFile.virtualFile ?: return null
    // Only the extended manager accepts the open options used below; any other implementation
    // gives null.
    val fileEditorManager = FileEditorManager.getInstance(project) as? FileEditorManagerEx ?: return null
    // The file is opened or reused without taking focus or becoming the selected tab, then the
    // caret is moved to the class's text offset.
    val editor = fileEditorManager
            .openFile(
                    repoVf, null, FileEditorOpenOptions().withRequestFocus(false).withReuseOpen(true)
                    .withSelectAsCurrent(false)
            )
            .allEditors
            .firstOrNull() as? TextEditor ?: return null
    // A class's textOffset is the offset of its name, so the caret lands on the name rather than
    // on the annotations or modifiers above it.
    editor.editor.caretModel.moveToOffset(textOffset)
    return editor
}

/**
 * Any field whose type is not a known basic datatype counts as an entity type, including types
 * that are not recognised at all.
 */
val PsiField.isEntityType: Boolean
    get() = Datatypes.BasicDatatype.getInstanceStrict(type)?.isKnownType != true

/**
 * Collection detection is left to EntityUtil; any non-null collection type counts.
 */
val PsiField.isCollectionType: Boolean
    get() = EntityUtil.getCollectionType(this) != null

/**
 * Looks up the EntityListeners annotation by the name getFqn gives for this project and module,
 * then reads the classes listed in it. A missing annotation or a missing parser gives an empty
 * list.
 */
fun PsiClass.getEntityListenersClasses(): List<PsiClass> {
    val entityListenersAnnotation = AnnotationUtil.findAnnotation(
            this,
            JpaEntityAnnotation.EntityListeners.getFqn(this.project, this.module())
    ) ?: return emptyList()

    return AnnotationParser.getInstance(this)
            ?.getParameterElementsClasses(entityListenersAnnotation)
            ?: emptyList()
}

/**
 * The result is also null when no appender exists, or when the append returns no annotation.
 */
fun PsiModifierListOwner.findOrCreateJpbAnnotation(descriptor: AnnotationDescriptor): PsiAnnotation? {
    val annotationFqn = descriptor.getFqn(project, module())
    // An existing annotation is returned unchanged; a new one is added only when the owner
    // converts to a UAST declaration.
    return AnnotationUtil.findAnnotation(this, annotationFqn)
            ?: (toUElement() as? UDeclaration)?.let { uElement ->
                AnnotationAppender.getInstance(this)
                        ?.append(uElement, arrayOf(AnnotationInfo(annotationFqn)))
                        ?.firstOrNull()
            }
}

fun PsiElement.getContainingStaticClass(): PsiClass? {
    // Returns the innermost enclosing class that is static or top-level.
    return findFirstParentClass { it.isStatic || it.javaPsi.parent is PsiFile }
}

fun PsiElement.findFirstParentClass(classCondition: (UClass) -> Boolean = { true }): PsiClass? {
    // Searches upward from each ancestor in turn until one converts to a UAST element. Within that
    // element it walks outward through enclosing classes until one satisfies classCondition.
    return this.parent?.toUElement()?.let {
        // The return null exits the whole function, not just the lambda. So once an ancestor
        // converts to UAST and no enclosing class meets the condition, the elvis recursion below
        // never runs.
        var parentClass = it.getParentOfType(UClass::class.java, true) ?: return null
        while (!classCondition(parentClass)) {
            parentClass = parentClass.getParentOfType(UClass::class.java, true) ?: return null
        }
        // The result is the Java PSI view of the UAST class, so for Kotlin it is the light class
        // rather than the KtClass.
        parentClass.javaPsi
    } ?: this.parent?.findFirstParentClass(classCondition)
}

/**
 * Produces presetElementName, then Name1, Name2 and so on, checking each name only within this
 * directory and its subdirectories.
 */
fun PsiDirectory.generateUniqueClassName(packageFqn: String?, presetElementName: String): String {
    if (classNameIsAvailable(packageFqn, presetElementName)) {
        return presetElementName
    }
    // i++ reads the value and then increments it, so the first candidate is presetElementName1 and
    // i is already 2 for the next one.
    var i = 1
    var newUniqueName = presetElementName + i++
    while (!classNameIsAvailable(packageFqn, newUniqueName)) {
        newUniqueName = presetElementName + i++
    }
    return newUniqueName

}

fun PsiDirectory.classNameIsAvailable(packageFqn: String?, elementName: String): Boolean {
    val javaPsiFacade = JavaPsiFacade.getInstance(project)
    // Class lookup needs read access, so it runs as a non-blocking read action and blocks the
    // caller until the result is ready.
    return ReadAction.nonBlocking<Boolean> {
        // A null or empty package leaves only the simple name, so the lookup finds only
        // default-package classes of that name inside the directory scope, subdirectories included
        // (true).
        javaPsiFacade.findClass(
                StringUtil.getQualifiedName(
                        packageFqn,
                        elementName
                ), GlobalSearchScopesCore.directoryScope(this, true)
        ) == null
    }.executeSynchronously()
}

/**
 * Checks whether [defaultMethod] can be renamed to [newName] without clashing with another method:
 * first by looking the new signature up in the class hierarchy, then by comparing erasures
 * with the methods declared in this class.
 */
fun PsiClass.checkPossibilityOfUpdatingMethodName(defaultMethod: PsiMethod, newName: String): Boolean {
    // The EMPTY substitutor keeps the method's parameter types as declared, with no substitution
    // applied.
    val defaultMethodSignature = defaultMethod.getSignature(EMPTY)
    // Only the name changes: the parameter and type-parameter lists are kept. Renaming save(User)
    // to persist therefore asks whether persist(User) already exists.
    val methodSignature = MethodSignatureUtil.createMethodSignature(
            newName,
            defaultMethodSignature.parameterTypes,
            defaultMethodSignature.typeParameters,
            EMPTY
    )
    // true also searches the supers. A match declared in this class is not rejected here; it is
    // left to the erasure check below.
    val existingMethod = MethodSignatureUtil.findMethodBySignature(this, methodSignature, true)
    // A match inherited from another class counts as a clash only if it is not the method itself.
    // Two light record canonical constructors are treated as the same constructor.
    if (existingMethod != null && existingMethod !== defaultMethod &&
            !(existingMethod is LightRecordCanonicalConstructor && defaultMethod is LightRecordCanonicalConstructor) &&
            existingMethod.containingClass != this
    ) return false

    // The second check compares erasures with methods declared here, so overloads that differ only
    // in generic arguments are reported as clashes too.
    methods.firstOrNull {
        MethodSignatureUtil.areSignaturesErasureEqual(
                it.getSignature(EMPTY),
                methodSignature
        )
    }?.let {
        // Only the first erasure-equal method is checked, and the rename is allowed when that
        // method is the one being renamed.
        if (it !== defaultMethod) return false
    }
    return true
}

fun PsiClass.findGetter(fieldName: String, target: PsiElement? = null): PsiMember? {
    // The field is searched in superclasses too, so getters of inherited fields are found; an
    // unknown field name gives null.
    val field = findFieldByName(fieldName, true) ?: return null
    // Record components have no get-prefixed accessors, so the field itself is returned.
    if (isRecord) {
        return field
    }
    // Java classes return exactly what PropertyUtil finds, which may be null even though the field
    // exists.
    return if (language == JavaLanguage.INSTANCE) {
        PropertyUtil.findGetterForField(field)
    } else {
        val getter = PropertyUtil.findGetterForField(field)
        if (getter != null) {
            // In a non-Java class, a plain getX getter is replaced by the field itself when the
            // target is not Java, so non-Java callers see property access. A null target also
            // counts as non-Java.
            getter.takeIf { !(getter.name == "get${field.name.capitalize()}" && target?.language != JavaLanguage.INSTANCE) }
                    ?: field
        } else {
            field
        }
    }
}

/**
 * Gives the text to use in generated code: the method name followed by () for a getter, for
 * example getName(), or the bare field name.
 */
fun PsiClass.findGetterCall(fieldName: String): String? =
        findGetter(fieldName)?.let { if (it is PsiMethod) it.name + "()" else it.name }

fun PsiClass.findSetter(fieldName: String): PsiMember? {
    val field = findFieldByName(fieldName, true) ?: return null
    if (isRecord) {
        return field
    }
    return if (language == JavaLanguage.INSTANCE) {
        // As with getters, a Java class without a setter gives null even when the field exists.
        PropertyUtil.findSetterForField(field)
    } else {
        val setter = PropertyUtil.findSetterForField(field)
        if (setter != null) {
            // Outside Java a conventional setX setter always falls back to the field, whatever the
            // caller's language.
            setter.takeIf { !(setter.name == "set${field.name.capitalize()}") }
                    ?: field
        } else {
            field
        }
    }
}

fun PsiMethod.isGetter(): Boolean {
    // Constructors have no return type, so they are never getters.
    val returnType = returnType ?: return false
    if (returnType == voidType() || parameterList.parametersCount != 0) return false

    // The is prefix is accepted whatever the return type, so isCount() returning int also counts
    // as a getter.
    return this.name.isPrefixedJavaIdentifier("get") ||
            this.name.isPrefixedJavaIdentifier("is")
}

/**
 * Requires exactly a void return, one parameter and a set prefix, so fluent setters that return
 * the object do not count.
 */
fun PsiMethod.isSetter(): Boolean {
    val returnType = returnType ?: return false
    return returnType == voidType() &&
            parameterList.parametersCount == 1 &&
            name.isPrefixedJavaIdentifier("set")
}

fun PsiMethod.findFieldByGetter(): PsiField? {
    if (!this.isGetter()) return null
    // Only return statements directly under the method body are examined; returns nested in blocks
    // or branches are not found.
    val returnStatements = this.body?.children?.filterIsInstance<PsiReturnStatement>() ?: emptyList()
    // firstNotNullOfOrNull stops at the first reference that resolves at all. If that reference
    // resolves to a local variable or a parameter, the cast fails and later returns are not tried.
    // A qualified reference such as this.name resolves, but a call such as name.trim() is not a
    // reference and is skipped.
    val field = returnStatements
            .firstNotNullOfOrNull { (it.returnValue as? PsiReferenceExpression)?.resolve() } as? PsiField
    // The field returned must have a name that matches the end of the getter name, ignoring case,
    // so getter bodies that return some unrelated field are rejected.
    return if (field != null && this.name.endsWith(field.name, true)) field else null
}

/**
 * Requires at least one character after the prefix, so a method named just get, is or set does not
 * count.
 */
private fun String.isPrefixedJavaIdentifier(prefix: String): Boolean =
        this.startsWith(prefix) && this.length > prefix.length

/**
 * Two methods count as equal when their names match and their parameter types are equal pair by
 * pair in order. Return types, type parameters and containing classes are ignored.
 */
fun PsiMethod.compareSignatureWith(psiMethod: PsiMethod?): Boolean {
    if (psiMethod == null) return false
    if (this.name != psiMethod.name) return false
    val firstMethodParams = this.parameterList.parameters
    val secondMethodParams = psiMethod.parameterList.parameters
    if (firstMethodParams.size != secondMethodParams.size) return false

    val firstMethodParamsTypeList = firstMethodParams.map { it.type }
    val secondMethodParamsTypeList = secondMethodParams.map { it.type }

    if (firstMethodParamsTypeList != secondMethodParamsTypeList) return false

    return true
}

/**
 * The default options select which parts of the method signature are formatted. Top-level
 * functions with no containing class are qualified by their file path instead, using forward
 * slashes on every platform.
 */
fun PsiMethod.qualifiedNameFormatted(
        @PsiFormatUtil.FormatMethodOptions options: Int = 257,
        @PsiFormatUtil.FormatVariableOptions parameterOptions: Int = 2
): String {
    val containingClassOrFileFqn = this.containingClass?.qualifiedName
            ?: containingFile.virtualFile.toNioPath().invariantSeparatorsPathString
    // With the EMPTY substitutor, parameter types are printed as declared, and type variables are
    // left as written.
    val methodSignature = PsiFormatUtil.formatMethod(
            this,
            EMPTY,
            options,
            parameterOptions
    )
    return "$containingClassOrFileFqn.$methodSignature"
}

fun PsiMethod.getFqn(): MethodFqn = MethodFqn(this)

fun PsiType.unwrapType(project: Project): PsiType {
    val fqn = Fqn.ofType(this)
    // A type with exactly one generic argument unwraps to that argument, for example List<User> to
    // User. Arrays unwrap to their component type. Types with two or more generic arguments are
    // returned unchanged.
    return if (fqn.generics.size == 1) fqn.generics[0].toPsiType(project) ?: this
    else if (this is PsiArrayType) {
        this.componentType
    } else {
        this
    }
}

/**
 * Resolves the type directly first. Only when that fails is the canonical text parsed into an Fqn
 * and the class looked up in the project.
 */
fun PsiType.toPsiClass(project: Project): PsiClass? = PsiTypesUtil.getPsiClass(this)
        ?: Fqn.ofFullName(this.canonicalText).toPsiClass(project)

/**
 * Arrays always count. For other types the answer comes from the isCollection of the WrapType
 * found below, so a type with no wrap type gives false.
 */
fun PsiType.isCollection(): Boolean = this is PsiArrayType || this.getWrapType()?.isCollection() == true

/**
 * The raw name is compared against the Reactor wrapper names, so subclasses of a wrapper do not
 * match.
 */
fun PsiType.isReactiveWrapper(): Boolean = ReactiveConstants.Reactor.wrappers.contains(fqnWithoutGenerics())

val PsiType?.isClass: Boolean
    get() = this?.canonicalText?.startsWith("java.lang.Class") == true

fun PsiType.getWrapType(): ExpressionCompletionProvider.WrapType? = when {
    // isInheritor also accepts the type itself, so java.util.Optional maps to OPTIONAL. Optional
    // and Stream are tested before Iterable, and the first matching branch wins; a type that
    // inherits from none of these gives null.
    InheritanceUtil.isInheritor(this, "java.util.Optional") -> ExpressionCompletionProvider.WrapType.OPTIONAL
    InheritanceUtil.isInheritor(this, "java.util.stream.Stream") -> ExpressionCompletionProvider.WrapType.STREAM
    // Set and Streamable are checked before falling back to LIST, because every Iterable would
    // otherwise be reported as LIST.
    InheritanceUtil.isInheritor(this, "java.lang.Iterable") -> when {
        InheritanceUtil.isInheritor(this, "java.util.Set") -> ExpressionCompletionProvider.WrapType.SET
        InheritanceUtil.isInheritor(this, "org.springframework.data.util.Streamable") -> ExpressionCompletionProvider.WrapType.STREAMABLE
        else -> ExpressionCompletionProvider.WrapType.LIST
    }
    else -> null
}

/**
 * The comparison is by text, so the boxed java.lang.Void is not void.
 */
fun PsiType.isVoid(): Boolean = canonicalText == voidType().canonicalText

fun PsiType.isUnit(): Boolean = canonicalText == "kotlin.Unit"

/**
 * A null type, such as a constructor's return type, is neither void nor Unit.
 */
fun PsiType?.isVoidOrUnit(): Boolean = this != null && (this.isVoid() || this.isUnit())

@Throws(IncorrectOperationException::class)
fun PsiReferenceList.clearPsiReferenceList() {
    // Deletes every entry of the list, and a failed delete propagates as
    // IncorrectOperationException.
    referenceElements.forEach { it.delete() }
}

fun PsiElement.rename(newName: String, searchScope: SearchScope? = null) {
    // Usages are collected first and then passed to the element-specific rename processor, which
    // updates the references found. Usages in comments and text are not searched, because both
    // flags are false.
    val renameProcessor =
            searchScope?.let { RenameProcessor(project, this, newName, it, false, false) }
                    ?: RenameProcessor(project, this, newName, false, false)
    val infos = renameProcessor.findUsages()
    // renameProcessor.run() is never called, so no preview or conflict dialog appears, and no
    // refactoring listener is passed (null).
    RenamePsiElementProcessor.forElement(this).renameElement(this, newName, infos, null)
}

/**
 * The whole hierarchy is checked, so a class whose superclass implements Serializable counts.
 */
fun PsiClass.isSerializable(): Boolean =
        InheritanceUtil.isInheritor(this, Serializable::class.java.canonicalName)

fun PsiClass.getSortedAllFields(): List<PsiField> {
    // Super fields are listed per class in reverse declaration order, and sorting by the negated
    // index puts the fields found first in that list last, so inherited fields come before the
    // class's own fields; fields not in any super get index -1 and sort after them.
    val supersFields = this.getAllSupersExceptObject().flatMap { it.fields.reversed() }
    // sortedBy is stable, so fields with equal keys, such as all the class's own fields at -1,
    // keep the order in which allFields returns them.
    return allFields.sortedBy { -supersFields.indexOf(it) }
}

/**
 * Inherited fields count too.
 */
fun PsiClass.hasField(name: String): Boolean =
        findFieldByName(name, true) != null

/**
 * When no TemplateHelper exists for the element, every element counts as not nullable.
 */
fun PsiElement.isNullable(): Boolean =
        TemplateHelper.getInstance(this)?.isNullable(this) ?: false

/**
 * The helper is chosen from the navigation element, which may differ from this element, but the
 * check itself runs on this element; the same holds for isClass and isInterface below.
 */
fun PsiFile.isCompiled(): Boolean {
    return TemplateHelper.getInstance(this.navigationElement)?.isCompiled(this) ?: false
}

fun PsiElement.isClass(): Boolean {
    return TemplateHelper.getInstance(this.navigationElement)?.isClass(this) ?: false
}

fun PsiElement.isInterface(): Boolean {
    return TemplateHelper.getInstance(this.navigationElement)?.isInterface(this) ?: false
}

/**
 * Gives null when no helper exists for the element; otherwise it returns whatever the helper's
 * shortenReferences returns.
 */
fun <T : PsiElement> T.shortenReferences() : T? {
    return TemplateHelper.getInstance(this)?.shortenReferences(this)
}

/**
 * Only the text between the element's startOffset and endOffset is reformatted. An element with no
 * containing file does nothing and gives null.
 */
fun <T : PsiElement> T.reformat() = containingFile?.let { file ->
    commitDocument()
    CodeStyleManager.getInstance(project).reformatText(
            file,
            startOffset,
            endOffset
    )
}

/**
 * Light record members are mapped to their record component; every other owner is returned
 * unchanged.
 */
fun PsiModifierListOwner.resolveLight(): PsiModifierListOwner = when (this) {
    is LightRecordMember -> this.recordComponent
    else -> this
}

private object WaitUntilClassAvailable {
    val logger = Logger.getInstance(WaitUntilClassAvailable::class.java)
}

/**
 * Tries each name in order within the module, its dependencies and its libraries, excluding tests
 * (false), and completes the promise with the first class found.
 */
fun waitUntilClassAvailable(module: Module, fqns: Array<String>, maxTries: Int = 3): AsyncPromise<PsiClass> {
    val project = module.project
    val javaPsiFacade = JavaPsiFacade.getInstance(project)
    val promise = AsyncPromise<PsiClass>()

    val dumbService = DumbService.getInstance(project)
    // runWhenSmart holds the first lookup until indexing ends. The promise is returned right away,
    // so the caller is not blocked.
    dumbService.runWhenSmart {
        // The first lookup runs once indexing is finished. If it fails, a pooled thread retries up
        // to maxTries times, one second apart, waiting for smart mode before each try.
        var psiClass: PsiClass? = fqns.mapNotNull {
            javaPsiFacade.findClass(
                    it,
                    module.getModuleWithDependenciesAndLibrariesScope(false)
            )
        }.firstOrNull()

        if (psiClass != null) {
            promise.setResult(psiClass)
        } else {
            // The retries run on a pooled thread, so their one-second sleeps never block the
            // thread that runWhenSmart used.
            application.executeOnPooledThread {
                var count = 0
                // Worked case: with maxTries 3 and a class that is never found, three sleeps and
                // three lookups run, and count ends at 3 in the log message.
                while (count < maxTries && psiClass == null) {
                    // runCatching swallows an interrupted sleep, so the loop carries on to the
                    // lookup.
                    runCatching {
                        TimeUnit.SECONDS.sleep(1)
                    }
                    dumbService.waitForSmartMode()
                    // Class lookup needs a read action because it runs off the UI thread.
                    psiClass = runReadAction {
                        fqns
                                .asSequence()
                                .flatMap {
                                    // The retries use findClasses and take the first match across
                                    // all the names, whereas the first attempt used findClass for
                                    // each name.
                                    javaPsiFacade.findClasses(
                                            it,
                                            module.getModuleWithDependenciesAndLibrariesScope(false)
                                    ).asSequence()
                                }.firstOrNull()
                    }
                    count++
                }
                // If every retry fails, the promise is rejected rather than left pending, so
                // callers always get either a result or an error.
                if (psiClass == null) {
                    WaitUntilClassAvailable.logger.warn("Fail to find class:${fqns.joinToString()} in module:$module retryCount:$count")
                    promise.setError("Can't find ${fqns.joinToString()}")
                } else {
                    promise.setResult(psiClass)
                }
            }
        }
    }

    return promise
}

/**
 * Returns direct supers only: for a class, its superclass and interfaces without Object; for a
 * method, the methods it overrides. Other owners, such as fields, have none.
 */
fun PsiModifierListOwner.getSupers(): List<PsiModifierListOwner> =
        when (this) {
            is PsiClass -> supers.filter { it.qualifiedName != "java.lang.Object" }
            is PsiMethod -> findSuperMethods().toList()
            else -> emptyList()
        }

/**
 * Only annotations written on this method are returned; those on the methods it overrides are not
 * included.
 */
fun PsiMethod.findAnnotations(qualifiedName: String): List<PsiAnnotation> =
        this.annotations
                .filter { it.hasQualifiedName(qualifiedName) }

/**
 * Attributes with empty text are dropped, so incomplete attribute pairs are not returned.
 */
fun PsiAnnotation.getDeclaredAttributes(): List<PsiNameValuePair> =
        parameterList.attributes.filter { it.text.isNotEmpty() }

/**
 * The check goes through UAST, so Kotlin annotations are covered; an annotation with no UAST form
 * gives false.
 */
fun PsiAnnotation.hasAttributes(): Boolean = toUElement(UAnnotation::class.java)?.attributeValues?.isNotEmpty() == true

/**
 * The check is made on the navigation element, not on this element.
 */
fun PsiElement.isNavigationElementWritable(): Boolean = navigationElement.isWritable

/**
 * Falls back to the element itself when no helper exists or the helper finds no origin.
 */
fun PsiElement.getOriginElement(): PsiElement =
        TemplateHelper.getInstance(this.navigationElement)?.getOriginElement(this) ?: this

/**
 * postRun is the processor's completion callback, so it runs after the imports have been
 * optimised.
 */
fun PsiFile.optimizeImports(postRun: () -> Unit = {}) {
    OptimizeImportsProcessor(project, arrayOf(this)) {
        postRun()
    }.run()
}

fun PsiElement?.navigateToElement(requestFocus: Boolean = true) {
    // Navigation must happen on the UI thread, so calls made from other threads are deferred with
    // invokeLater.
    if (EDT.isCurrentThreadEdt()) {
        PsiNavigateUtil.navigate(this, requestFocus)
    } else {
        application.invokeLater {
            PsiNavigateUtil.navigate(this, requestFocus)
        }
    }
}

/**
 * Kotlin files with no class among their top-level children, such as files holding only top-level
 * functions, give true; files in any other language always give false.
 */
fun PsiFile.isKtFileWithoutClass(): Boolean =
        this.language.id == SourceLanguage.KOTLIN.languageName && children.none { it.isClass() }


/**
 * Members without a type, such as constructors, give null before any helper is asked.
 */
fun PsiMember.getDefaultValue(withType: Boolean = true): String? {
    val it = getType() ?: return null
    return TemplateHelper.getInstance(this.navigationElement)?.getDefaultValueOrNull(project, it, withType)
}

/**
 * A variable always has a type, so a null result comes only from the helper lookup or from the
 * helper itself.
 */
fun PsiVariable.getDefaultValue(withType: Boolean = true): String? {
    val it = type
    return TemplateHelper.getInstance(this.navigationElement)?.getDefaultValueOrNull(project, it, withType)
}

val PsiType?.isPrimitive: Boolean
    get() {
        if (this == null) {
            return false
        }
        val type = this.unwrapIterableType()
        // Iterable and array types are unwrapped first, so an Integer[] or a list of Integer
        // counts as primitive because the element type can be unboxed.
        return Datatypes.BasicDatatype.getInstance(type.canonicalText)?.isPrimitive == true ||
                PsiTypesUtil.unboxIfPossible(type.canonicalText)?.let {
                    Datatypes.BasicDatatype.getInstance(it)
                }?.isPrimitive == true
    }

/**
 * Arrays give their component type. A parameterised reference type with Iterable in its
 * first-supertype chain gives its first argument, so List<Integer> gives Integer. Anything else
 * comes back unchanged, including a Map.
 */
fun PsiType.unwrapIterableType(): PsiType {
    return when {
        this is PsiArrayType -> this.componentType
        this is PsiClassReferenceType && parameters.isNotEmpty() && hasIterableSuperType(superTypes) ->
            this.parameters.first()
        else -> this
    }
}

fun hasIterableSuperType(superTypes: Array<PsiType>?): Boolean {
    // Only the first supertype at each level is followed, so Iterable is found only along that
    // chain, and it is matched by simple name.
    superTypes?.let {
        if (it.isEmpty()) {
            return false
        }
        with(it[0] as? PsiImmediateClassType) {
            // A supertype that is not a PsiImmediateClassType ends the search with false, because
            // the recursive call then receives null.
            return if (this?.className == "Iterable") true else hasIterableSuperType(this?.superTypes)
        }
    }
    return false
}

fun PsiClass.isDto(): Boolean {
    // Anonymous classes have no name, so they are never DTOs.
    return name?.let {
        val dtoNamePatternRegexp = JpaPluginProjectConfig
                .getInstance(project)
                .state
                .dtoNamePatternRegexp

        // The regex is compiled on every call and must match the whole simple class name.
        Regex(dtoNamePatternRegexp).matches(it)
    } ?: false
}

/**
 * The import list comes in whatever form the language helper returns, and an empty list comes back
 * when no helper exists.
 */
fun PsiFile.getImports(): List<String> =
    TemplateHelper.getInstance(this)?.getImports(this) ?: emptyList()

/**
 * True when findOverride finds a super method declared in a class whose qualified name starts with
 * org.springframework.data.
 */
fun PsiMethod.isSpringDataOverride(): Boolean =
        this.findOverride {
            it.method.containingClass?.qualifiedName?.startsWith("org.springframework.data") ?: false
        } != null
