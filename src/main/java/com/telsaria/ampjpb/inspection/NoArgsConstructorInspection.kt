/*
 * Flags JPA entity and embeddable classes that declare constructors but none without parameters,
 * and offers quick fixes that add one. isApplyInspection filters the candidate classes, and
 * getProblemPsiElements then picks the class anchor to highlight. getFixes builds the fixes for
 * that anchor, offering an extra Lombok-based fix when the Java class already carries a Lombok
 * annotation. Problems are shown as errors.
 */
package com.telsaria.ampjpb.inspection

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.inspection.fix.AddNoArgConstructorFixFactory
import com.telsaria.ampjpb.inspection.fix.lombok.ALL_LOMBOK_FQNS
import com.telsaria.ampjpb.inspection.fix.lombok.AppendNoArgsConstructorFix
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UClass

class NoArgsConstructorInspection : AbstractEntityAnnotationInspection() {

    override fun getProblemDescriptorMessage(): String {
        return MainResourceBundle.message("inspection.NoArgsConstructorInspection")
    }

    override fun isApplyInspection(psiClass: PsiClass): Boolean {
        // Java classes with Lombok NoArgsConstructor or RequiredArgsConstructor are skipped; the
        // check compares the language id, so Kotlin classes carrying these annotations are still
        // inspected.
        if (psiClass.language.id == SourceLanguage.JAVA.languageName
                && (psiClass.hasAnnotation("lombok.NoArgsConstructor")
                        || psiClass.hasAnnotation("lombok.RequiredArgsConstructor"))) {
            return false
        } else {
            return EntityUtil.isPersistentEntity(psiClass) || EntityUtil.isEmbeddable(psiClass)
        }
    }

    override fun getProblemPsiElements(uClass: UClass): Array<PsiElement> {
        // Nothing is reported when hasUltimateSubscription returns true.
        if (HProjectUtils.hasUltimateSubscription()) return arrayOf()
        val constructors = uClass.methods.filter { constructor -> constructor.isConstructor }
        // A class that declares no constructor at all gets an implicit no-arg one, so only classes
        // with explicit constructors can be reported.
        if (constructors.isEmpty()) return arrayOf()

        // For example, a class whose only constructor takes (String name) has no match, so its
        // UAST anchor is reported; the !! throws if that anchor has no source PSI.
        val noArgConstructor = constructors.firstOrNull() { constructor -> constructor.uastParameters.isEmpty() }
        if (noArgConstructor == null) {
            val anchor = uClass.uastAnchor?.sourcePsi!!
            return arrayOf(anchor)
        } else return arrayOf()
    }

    override fun getFixes(entityClass: UClass, psiElement: PsiElement): Array<LocalQuickFix> {
        val uastClassJavaPsi = entityClass.javaPsi
        // The factory is chosen from the problem element, and the fix targets the Java PSI view of
        // the class; the !! throws if either getInstance or createFix yields null.
        val addConstructorFix = AddNoArgConstructorFixFactory.getInstance(psiElement)?.createFix(entityClass.javaPsi)!!

        // When any annotation in ALL_LOMBOK_FQNS is present on a Java class, appending a Lombok
        // annotation is offered ahead of writing the constructor by hand.
        if (uastClassJavaPsi.language.id == SourceLanguage.JAVA.languageName
                && ALL_LOMBOK_FQNS.any {lombokFqn -> uastClassJavaPsi.hasAnnotation(lombokFqn) }) {
            return arrayOf(AppendNoArgsConstructorFix(), addConstructorFix)
        } else {
            return arrayOf(addConstructorFix)
        }
    }

    override fun getProblemHighlightType(): ProblemHighlightType {
        return ProblemHighlightType.GENERIC_ERROR
    }

}
