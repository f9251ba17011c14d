// Stand-in for the Kotlin plug-in's KtLightClassForFacade: the Java class that holds a file's top-level declarations.
package org.jetbrains.kotlin.asJava.classes;

public interface KtLightClassForFacade extends KtLightClass {
}
