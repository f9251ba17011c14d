// Stand-in for the Kotlin plug-in's analysis API: a session that answers from the Kotlin PSI it is given and the Java classes the project has.
package org.jetbrains.kotlin.analysis.api

import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiType
import com.intellij.psi.search.GlobalSearchScope
import org.jetbrains.kotlin.analysis.api.annotations.KaAnnotation
import org.jetbrains.kotlin.analysis.api.base.KaConstantValue
import org.jetbrains.kotlin.analysis.api.renderer.types.impl.KaTypeRendererForSource
import org.jetbrains.kotlin.analysis.api.resolution.KaCallInfo
import org.jetbrains.kotlin.analysis.api.resolution.KaFunctionCall
import org.jetbrains.kotlin.analysis.api.symbols.*
import org.jetbrains.kotlin.analysis.api.types.KaClassType
import org.jetbrains.kotlin.analysis.api.types.KaErrorType
import org.jetbrains.kotlin.analysis.api.types.KaType
import org.jetbrains.kotlin.analysis.api.types.KaTypeNullability
import org.jetbrains.kotlin.builtins.jvm.JavaToKotlinClassMap
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.name.ClassId
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.name.Name
import org.jetbrains.kotlin.psi.*
import org.jetbrains.kotlin.types.Variance

/** Runs the action in a session for the element's file. */
inline fun <R> analyze(useSiteElement: KtElement, action: KaSession.() -> R): R = KaSession(useSiteElement).action()

class KaBuiltinTypes internal constructor(private val session: KaSession) {
    private fun type(name: String) = session.classType(ClassId.topLevel(FqName("kotlin.$name")), emptyList(), false)
    val any: KaType get() = type("Any")
    val nullableAny: KaType get() = session.classType(ClassId.topLevel(FqName("kotlin.Any")), emptyList(), true)
    val unit: KaType get() = type("Unit")
    val string: KaType get() = type("String")
    val int: KaType get() = type("Int")
    val long: KaType get() = type("Long")
    val boolean: KaType get() = type("Boolean")
    val nothing: KaType get() = type("Nothing")
}

class KaSession(val useSiteElement: KtElement) {
    private val file: KtFile? = useSiteElement.containingKtFile

    val builtinTypes: KaBuiltinTypes = KaBuiltinTypes(this)

    // ---- types ----

    internal fun classType(classId: ClassId, arguments: List<KaType>, nullable: Boolean): KaType =
        KaClassType(classId, arguments, if (nullable) KaTypeNullability.NULLABLE else KaTypeNullability.NON_NULLABLE, findClass(classId))

    /** A type as written in Kotlin source, its names read against the file's imports and package. */
    internal fun typeFromText(written: String): KaType {
        // The Analysis API resolves types, but this stub parses the text instead. "List<String>?"
        // gives nullable, name "List" and one argument "String", each named through resolveName,
        // while a function type such as "(Int) -> Unit" or "*" gives a KaErrorType.
        val text = written.trim()
        val nullable = text.endsWith("?")
        val core = text.removeSuffix("?").trim()
        val open = core.indexOf('<')
        val name = (if (open < 0) core else core.substring(0, open)).trim()
        if (name.isEmpty() || name == "*" || name.contains('(')) {
            return KaErrorType(text, if (nullable) KaTypeNullability.NULLABLE else KaTypeNullability.NON_NULLABLE)
        }
        val arguments = if (open < 0) emptyList() else splitTopLevel(core.substring(open + 1, core.lastIndexOf('>'))).map { typeFromText(it) }
        return classType(ClassId.topLevel(resolveName(name)), arguments, nullable)
    }

    private fun splitTopLevel(text: String): List<String> {
        val parts = mutableListOf<String>()
        var depth = 0
        var start = 0
        text.forEachIndexed { i, c ->
            when (c) {
                '<', '(' -> depth++
                '>', ')' -> depth--
                ',' -> if (depth == 0) { parts += text.substring(start, i); start = i + 1 }
            }
        }
        parts += text.substring(start)
        return parts.filter { it.isNotBlank() }
    }

    private val kotlinNames = setOf("Any", "Unit", "Nothing", "String", "CharSequence", "Int", "Long", "Short", "Byte", "Double", "Float",
        "Boolean", "Char", "Number", "Array", "Enum", "Comparable", "Throwable", "Annotation")
    private val collectionNames = setOf("List", "MutableList", "Set", "MutableSet", "Map", "MutableMap", "Collection", "MutableCollection",
        "Iterable", "MutableIterable", "Iterator", "ArrayList", "HashMap", "HashSet", "LinkedHashMap", "LinkedHashSet")

    private fun resolveName(name: String): FqName {
        if (name.contains('.')) return FqName(name)
        // Star imports and default imports outside the two name sets, such as kotlin.ranges or
        // java.lang, are not consulted, so such a name falls to the file's package, where real
        // resolution would find it.
        file?.importDirectives?.forEach { d ->
            val fq = d.importedFqName ?: return@forEach
            if (!d.isAllUnder && (d.aliasName ?: fq.shortName().asString()) == name) return fq
        }
        if (name in kotlinNames) return FqName("kotlin.$name")
        if (name in collectionNames) return FqName("kotlin.collections.$name")
        val pkg = file?.packageFqName ?: FqName.ROOT
        return if (pkg.isRoot) FqName(name) else FqName("${pkg.asString()}.$name")
    }

    val KtTypeReference.type: KaType get() = typeFromText(text)

    val KtDeclaration.returnType: KaType
        get() {
            val declared = (this as? KtCallableDeclaration)?.typeReference
            if (declared != null) return typeFromText(declared.text)
            val initializer = when (this) {
                is KtProperty -> initializer
                is KtParameter -> defaultValue
                is KtNamedFunction -> if (hasBlockBody()) null else bodyExpression
                else -> null
            }
            // Without a declared type, only a literal initializer gives a type, and anything else
            // falls back to kotlin.Any, where the Analysis API infers the type.
            initializer?.expressionType?.let { return it }
            return if (this is KtNamedFunction && hasBlockBody()) builtinTypes.unit else builtinTypes.any
        }

    /**
     * Any expression other than a literal, string template or declaration has no type (null) here,
     * while the Analysis API types every expression.
     */
    val KtExpression.expressionType: KaType?
        get() = when (this) {
            is KtStringTemplateExpression -> builtinTypes.string
            is KtDeclaration -> returnType
            else -> when (val value = evaluate()) {
                is KaConstantValue.BooleanValue -> builtinTypes.boolean
                is KaConstantValue.IntValue -> builtinTypes.int
                is KaConstantValue.LongValue -> builtinTypes.long
                is KaConstantValue.DoubleValue -> classType(ClassId.topLevel(FqName("kotlin.Double")), emptyList(), false)
                is KaConstantValue.CharValue -> classType(ClassId.topLevel(FqName("kotlin.Char")), emptyList(), false)
                is KaConstantValue.StringValue -> builtinTypes.string
                KaConstantValue.NullValue -> builtinTypes.nullableAny
                else -> if (value == null) null else null
            }
        }

    val KaType.isAnyType: Boolean get() = (this as? KaClassType)?.classId?.asFqNameString() == "kotlin.Any"

    /** The super types through the Kotlin and Java classes the types name, without repeats. */
    val KaType.allSupertypes: Sequence<KaType>
        get() {
            val seen = LinkedHashMap<String, KaType>()
            fun visit(t: KaType) {
                val psi = (t as? KaClassType)?.classSymbol?.psi
                val supers: List<KaType> = when (psi) {
                    is KtClassOrObject -> psi.superTypeListEntries.mapNotNull { it.typeReference?.let { r -> typeFromText(r.text) } }
                    is PsiClass -> psi.supers.mapNotNull { s -> s.qualifiedName?.let { classType(ClassId.topLevel(FqName(it)), emptyList(), false) } }
                    else -> emptyList()
                }
                for (s in supers) {
                    val key = s.render(true)
                    if (seen.putIfAbsent(key, s) == null) visit(s)
                }
            }
            visit(this)
            if (!isAnyType) seen.putIfAbsent("kotlin.Any", builtinTypes.any)
            return seen.values.asSequence()
        }

    fun KaType.render(renderer: KaTypeRendererForSource, position: Variance): String = render(renderer.qualifiedNames)

    /** The Kotlin type of a Java type: built-in classes mapped, arguments kept. */
    fun PsiType.asKaType(useSitePosition: PsiElement): KaType? {
        // Every Java type comes out non-nullable and wildcards lose their bounds, while the
        // Analysis API gives Java types flexible nullability.
        val text = canonicalText
        if (text.isBlank()) return null
        return javaTextToType(text)
    }

    private fun javaTextToType(text: String): KaType {
        val open = text.indexOf('<')
        val name = (if (open < 0) text else text.substring(0, open)).trim().removePrefix("? extends ").removePrefix("? super ")
        val boxed = mapOf("int" to "java.lang.Integer", "long" to "java.lang.Long", "boolean" to "java.lang.Boolean", "double" to "java.lang.Double",
            "float" to "java.lang.Float", "short" to "java.lang.Short", "byte" to "java.lang.Byte", "char" to "java.lang.Character", "void" to "kotlin.Unit")[name] ?: name
        val kotlin = JavaToKotlinClassMap.mapJavaToKotlin(FqName(boxed))?.asSingleFqName() ?: FqName(boxed)
        val arguments = if (open < 0) emptyList() else splitTopLevel(text.substring(open + 1, text.lastIndexOf('>'))).map { javaTextToType(it.trim()) }
        return classType(ClassId.topLevel(kotlin), arguments, false)
    }

    // ---- symbols ----

    fun findClass(classId: ClassId): KaClassSymbol? {
        // Kotlin classes are sought only in the use-site file and others only through
        // JavaPsiFacade, while the Analysis API sees the module and its dependencies.
        val fq = classId.asFqNameString()
        findKotlinClass(fq)?.let { return classSymbolOf(it) }
        val project = useSiteElement.containingFile?.manager?.project ?: return null
        val psiClass = JavaPsiFacade.getInstance(project).findClass(fq, GlobalSearchScope.allScope(project)) ?: return null
        return JavaClassSymbol(psiClass)
    }

    private fun findKotlinClass(fq: String): KtClassOrObject? {
        fun search(container: List<KtDeclaration>): KtClassOrObject? {
            for (d in container) {
                if (d is KtClassOrObject) {
                    if (d.fqName?.asString() == fq) return d
                    search(d.declarations)?.let { return it }
                }
            }
            return null
        }
        return file?.let { search(it.declarations) }
    }

    private fun annotationsOf(owner: KtAnnotated, target: String? = null): List<KaAnnotation> =
        owner.annotationEntries.filter { target == null || it.useSiteTarget?.text?.trim()?.removeSuffix(":") == target }.map { entry ->
            KaAnnotation(entry.typeReference?.let { (typeFromText(it.text) as? KaClassType)?.classId }, entry)
        }

    private fun modalityOf(d: KtModifierListOwner): KaSymbolModality = when {
        d.hasModifier(KtTokens.SEALED_KEYWORD) -> KaSymbolModality.SEALED
        d.hasModifier(KtTokens.ABSTRACT_KEYWORD) -> KaSymbolModality.ABSTRACT
        d is KtClass && d.isInterface() -> KaSymbolModality.ABSTRACT
        d.hasModifier(KtTokens.OPEN_KEYWORD) -> KaSymbolModality.OPEN
        d.hasModifier(KtTokens.OVERRIDE_KEYWORD) && !d.hasModifier(KtTokens.FINAL_KEYWORD) -> KaSymbolModality.OPEN
        // An interface member counts as OPEN here even without a body, where the Analysis API
        // reports it as ABSTRACT.
        d is KtDeclaration && (d.parent?.parent as? KtClass)?.isInterface() == true -> KaSymbolModality.OPEN
        else -> KaSymbolModality.FINAL
    }

    private inner class KtClassSymbol(override val psi: KtClassOrObject) : KaNamedClassSymbol() {
        override val name: Name get() = Name.identifier(psi.name ?: "<anonymous>")
        /**
         * ClassId.topLevel makes the whole name the package, so p.Outer.Inner gets package
         * p.Outer, while the Analysis API keeps Outer as the outer class.
         */
        override val classId: ClassId? get() = psi.fqName?.let { ClassId.topLevel(it) }
        override val classKind: KaClassKind
            get() = when {
                psi is KtObjectDeclaration -> if (psi.isCompanion()) KaClassKind.COMPANION_OBJECT else KaClassKind.OBJECT
                psi is KtClass && psi.isInterface() -> KaClassKind.INTERFACE
                psi is KtClass && psi.isEnum() -> KaClassKind.ENUM_CLASS
                psi.isAnnotation() -> KaClassKind.ANNOTATION_CLASS
                else -> KaClassKind.CLASS
            }
        override val modality: KaSymbolModality get() = modalityOf(psi)
        override val annotations: List<KaAnnotation> get() = annotationsOf(psi)
        override val defaultType: KaType get() = KaClassType(classId ?: ClassId.topLevel(FqName(psi.name ?: "")), emptyList(), KaTypeNullability.NON_NULLABLE, this)
    }

    private inner class JavaClassSymbol(override val psi: PsiClass) : KaNamedClassSymbol() {
        override val name: Name get() = Name.identifier(psi.name ?: "")
        override val classId: ClassId? get() = psi.qualifiedName?.let { ClassId.topLevel(FqName(it)) }
        override val classKind: KaClassKind
            get() = when {
                psi.isAnnotationType -> KaClassKind.ANNOTATION_CLASS
                psi.isInterface -> KaClassKind.INTERFACE
                psi.isEnum -> KaClassKind.ENUM_CLASS
                else -> KaClassKind.CLASS
            }
        override val modality: KaSymbolModality
            get() = when {
                psi.isInterface || psi.hasModifierProperty("abstract") -> KaSymbolModality.ABSTRACT
                psi.hasModifierProperty("final") -> KaSymbolModality.FINAL
                else -> KaSymbolModality.OPEN
            }
        override val defaultType: KaType get() = KaClassType(classId ?: ClassId.topLevel(FqName(psi.name ?: "")), emptyList(), KaTypeNullability.NON_NULLABLE, this)
    }

    private inner class KtPropertySymbol(override val psi: KtCallableDeclaration) : KaPropertySymbol() {
        override val returnType: KaType get() = psi.returnType
        override val modality: KaSymbolModality get() = modalityOf(psi)
        override val annotations: List<KaAnnotation> get() = annotationsOf(psi)
        override val backingFieldSymbol: KaBackingFieldSymbol
            get() = object : KaBackingFieldSymbol() {
                override val psi: PsiElement get() = this@KtPropertySymbol.psi
                override val returnType: KaType get() = this@KtPropertySymbol.returnType
                override val modality: KaSymbolModality get() = KaSymbolModality.FINAL
                override val annotations: List<KaAnnotation> get() = annotationsOf(this@KtPropertySymbol.psi, "field")
            }
    }

    private inner class KtParameterSymbol(override val psi: KtParameter) : KaValueParameterSymbol() {
        override val returnType: KaType get() = psi.returnType
        override val modality: KaSymbolModality get() = KaSymbolModality.FINAL
        override val annotations: List<KaAnnotation> get() = annotationsOf(psi)
    }

    private inner class KtFunctionSymbol(override val psi: KtFunction) : KaFunctionSymbol() {
        override val returnType: KaType get() = psi.returnType
        override val modality: KaSymbolModality get() = modalityOf(psi)
        override val annotations: List<KaAnnotation> get() = annotationsOf(psi)
    }

    private fun classSymbolOf(c: KtClassOrObject): KaClassSymbol = KtClassSymbol(c)

    val KaType.symbol: KaClassLikeSymbol? get() = (this as? KaClassType)?.classSymbol

    val KtClassOrObject.classSymbol: KaClassSymbol? get() = classSymbolOf(this)
    val KtClassOrObject.symbol: KaClassSymbol get() = classSymbolOf(this)
    val KtParameter.symbol: KaVariableSymbol get() = if (hasValOrVar()) KtPropertySymbol(this) else KtParameterSymbol(this)
    val KtProperty.symbol: KaVariableSymbol get() = KtPropertySymbol(this)
    val KtFunction.symbol: KaFunctionSymbol get() = KtFunctionSymbol(this)
    val KtCallableDeclaration.symbol: KaCallableSymbol
        get() = when (this) {
            is KtParameter -> symbol
            is KtProperty -> symbol
            is KtFunction -> symbol
            else -> KtPropertySymbol(this)
        }
    val KtDeclaration.symbol: KaDeclarationSymbol
        get() = when (this) {
            is KtClassOrObject -> classSymbolOf(this)
            is KtCallableDeclaration -> symbol
            else -> object : KaDeclarationSymbol() {
                override val psi: PsiElement get() = this@symbol
                override val modality: KaSymbolModality get() = KaSymbolModality.FINAL
            }
        }

    // ---- calls and constants ----

    /** Calls are not resolved by this stand-in: there is no call to report. */
    fun KtElement.resolveToCall(): KaCallInfo? = null

    fun KtElement.resolveFunctionCalls(): List<KaFunctionCall> = emptyList()

    /** The value of a literal: strings without templates, numbers, characters, booleans and null. */
    fun KtExpression.evaluate(): KaConstantValue? {
        when (this) {
            is KtStringTemplateExpression -> {
                if (hasInterpolation()) return null
                val t = text
                val quote = if (t.startsWith("\"\"\"")) 3 else 1
                // Escapes stay as written, so "a\nb" keeps its backslash, where the Analysis API
                // gives the escaped character.
                return KaConstantValue.StringValue(if (t.length >= 2 * quote) t.substring(quote, t.length - quote) else t)
            }
            is KtConstantExpression -> {
                // Only a literal is read: "0x10" gives an ErrorValue and "1.5f" a DoubleValue,
                // where the Analysis API gives 16 and a FloatValue and also folds expressions such
                // as 1 + 2.
                val t = text.trim().replace("_", "")
                return when {
                    t == "null" -> KaConstantValue.NullValue
                    t == "true" || t == "false" -> KaConstantValue.BooleanValue(t.toBoolean())
                    t.startsWith("'") && t.length == 3 -> KaConstantValue.CharValue(t[1])
                    t.endsWith("L") -> t.dropLast(1).toLongOrNull()?.let { KaConstantValue.LongValue(it) }
                    t.toIntOrNull() != null -> KaConstantValue.IntValue(t.toInt())
                    else -> t.removeSuffix("f").removeSuffix("F").toDoubleOrNull()?.let { KaConstantValue.DoubleValue(it) }
                        ?: KaConstantValue.ErrorValue("not a constant: $t")
                }
            }
            else -> return null
        }
    }
}
