// Stand-in for the Kotlin plug-in's light-class utilities: from Kotlin elements to their Java views and back.
@file:JvmName("LightClassUtilsKt")
package org.jetbrains.kotlin.asJava

import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMethod
import org.jetbrains.kotlin.asJava.classes.KtLightClass
import org.jetbrains.kotlin.asJava.elements.KtLightAnnotationForSourceEntry
import org.jetbrains.kotlin.asJava.elements.KtLightElement
import org.jetbrains.kotlin.psi.KtAnnotationEntry
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtParameter
import org.jetbrains.kotlin.psi.KtProperty

fun KtClassOrObject.toLightClass(): KtLightClass? = KotlinAsJavaSupport.getInstance(project).getLightClass(this)

/** The getter, setter and backing field that the Java view gives a property. */
class LightClassPropertyMethods(val getter: PsiMethod?, val setter: PsiMethod?, val backingField: PsiField?) {
    val allDeclarations: List<PsiElement> get() = listOfNotNull(getter, setter, backingField)
}

private fun KtDeclaration.ownerLightClass(): PsiClass? {
    var p: PsiElement? = parent
    while (p != null && p !is KtClassOrObject) p = p.parent
    // A top-level declaration has no enclosing class here, so it gets no accessors; the plug-in
    // finds them on the file facade class.
    return p?.toLightClass()
}

private fun accessorsIn(owner: PsiClass?, name: String?): LightClassPropertyMethods {
    if (owner == null || name == null) return LightClassPropertyMethods(null, null, null)
    val capitalized = name.replaceFirstChar { it.uppercaseChar() }
    // Matched by name only, so any method with a fitting name is taken; the plug-in returns the
    // accessors generated from this very property.
    val getter = owner.methods.firstOrNull { it.name == "get$capitalized" || it.name == "is$capitalized" || it.name == name }
    val setter = owner.methods.firstOrNull { it.name == "set$capitalized" }
    val field = owner.fields.firstOrNull { it.name == name }
    return LightClassPropertyMethods(getter, setter, field)
}

fun KtProperty.getAccessorLightMethods(): LightClassPropertyMethods = accessorsIn(ownerLightClass(), name)

fun KtParameter.getAccessorLightMethods(): LightClassPropertyMethods =
    if (hasValOrVar()) accessorsIn(ownerLightClass(), name) else LightClassPropertyMethods(null, null, null)

/** The Java annotation that shows this entry, found on the Java view of its owner. */
fun KtAnnotationEntry.toLightAnnotation(): PsiAnnotation? {
    var p: PsiElement? = parent
    while (p != null && p !is KtDeclaration) p = p.parent
    val owner = p ?: return null
    val candidates: Array<PsiAnnotation> = when (owner) {
        is KtClassOrObject -> owner.toLightClass()?.annotations ?: emptyArray()
        else -> emptyArray()
    }
    return candidates.firstOrNull { (it as? KtLightAnnotationForSourceEntry)?.kotlinOrigin == this }
}

/** The Kotlin element behind a Java view, or the element itself. */
val PsiElement.unwrapped: PsiElement?
    get() = if (this is KtLightElement<*, *>) kotlinOrigin else this
