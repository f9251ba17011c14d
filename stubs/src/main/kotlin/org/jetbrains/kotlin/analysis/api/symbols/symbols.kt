// Stand-in for the Kotlin plug-in's analysis symbols: declarations as the analysis sees them, backed by Kotlin or Java PSI.
package org.jetbrains.kotlin.analysis.api.symbols

import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.analysis.api.annotations.KaAnnotation
import org.jetbrains.kotlin.analysis.api.types.KaType
import org.jetbrains.kotlin.name.ClassId
import org.jetbrains.kotlin.name.Name

enum class KaSymbolModality { FINAL, SEALED, OPEN, ABSTRACT }

enum class KaClassKind { CLASS, ENUM_CLASS, ANNOTATION_CLASS, OBJECT, COMPANION_OBJECT, INTERFACE, ANONYMOUS_OBJECT }

abstract class KaSymbol {
    abstract val psi: PsiElement?
    open val annotations: List<KaAnnotation> get() = emptyList()
}

abstract class KaDeclarationSymbol : KaSymbol() {
    abstract val modality: KaSymbolModality
}

abstract class KaClassLikeSymbol : KaDeclarationSymbol() {
    abstract val classId: ClassId?
}

abstract class KaClassSymbol : KaClassLikeSymbol() {
    abstract val classKind: KaClassKind
    abstract val defaultType: KaType
}

abstract class KaNamedClassSymbol : KaClassSymbol() {
    abstract val name: Name
}

abstract class KaCallableSymbol : KaDeclarationSymbol() {
    abstract val returnType: KaType
    /**
     * Null unless a subclass overrides it; the plug-in gives non-local callables an id.
     */
    open val callableId: org.jetbrains.kotlin.name.CallableId? get() = null
}

abstract class KaVariableSymbol : KaCallableSymbol()

abstract class KaValueParameterSymbol : KaVariableSymbol()

abstract class KaBackingFieldSymbol : KaVariableSymbol()

abstract class KaPropertySymbol : KaVariableSymbol() {
    abstract val backingFieldSymbol: KaBackingFieldSymbol?
}

abstract class KaFunctionSymbol : KaCallableSymbol()
