// Stand-in for the Kotlin plug-in's KtLightAnnotationForSourceEntry: the Java view of one annotation entry in Kotlin source.
package org.jetbrains.kotlin.asJava.elements;

import com.intellij.psi.PsiElement;
import org.jetbrains.kotlin.psi.KtAnnotationEntry;

public abstract class KtLightAnnotationForSourceEntry extends KtLightAbstractAnnotation {
    private final KtAnnotationEntry kotlinOrigin;

    protected KtLightAnnotationForSourceEntry(KtAnnotationEntry kotlinOrigin, PsiElement parent) {
        super(parent);
        this.kotlinOrigin = kotlinOrigin;
    }

    @Override public KtAnnotationEntry getKotlinOrigin() { return kotlinOrigin; }
}
