// Stand-in for the Kotlin plug-in's LightClassInheritanceHelper: a quick inheritance check that may be unsure.
package org.jetbrains.kotlin.asJava.classes;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import org.jetbrains.kotlin.asJava.ImpreciseResolveResult;

public interface LightClassInheritanceHelper {
    ImpreciseResolveResult isInheritor(KtLightClass lightClass, PsiClass baseClass, boolean checkDeep);

    /** Without a registered helper nothing is known for sure. */
    static LightClassInheritanceHelper getService(Project project) {
        LightClassInheritanceHelper service = project.getService(LightClassInheritanceHelper.class);
        return service != null ? service : (lightClass, baseClass, checkDeep) -> ImpreciseResolveResult.UNSURE;
    }
}
