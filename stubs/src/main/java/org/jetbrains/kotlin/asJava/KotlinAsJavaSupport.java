// Stand-in for the Kotlin plug-in's KotlinAsJavaSupport: finds the Java view of Kotlin classes.
package org.jetbrains.kotlin.asJava;

import com.intellij.openapi.project.Project;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.jetbrains.kotlin.asJava.classes.KtLightClass;
import org.jetbrains.kotlin.psi.KtClassOrObject;

/** Keeps the Java views made for Kotlin classes; a class nobody has made a view for has none. */
public class KotlinAsJavaSupport {
    private final Map<KtClassOrObject, KtLightClass> lightClasses = new ConcurrentHashMap<>();

    public static KotlinAsJavaSupport getInstance(Project project) {
        return com.intellij.psi.impl.PsiServices.get(project, KotlinAsJavaSupport.class, p -> new KotlinAsJavaSupport());
    }

    /**
     * Only classes passed to registerLightClass have a view here; the real KotlinAsJavaSupport
     * builds light classes on demand.
     */
    public KtLightClass getLightClass(KtClassOrObject classOrObject) { return lightClasses.get(classOrObject); }

    public void registerLightClass(KtLightClass lightClass) {
        KtClassOrObject origin = lightClass.getKotlinOrigin();
        if (origin != null) lightClasses.put(origin, lightClass);
    }
}
