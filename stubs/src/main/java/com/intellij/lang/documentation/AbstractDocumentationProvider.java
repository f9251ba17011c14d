// Stand-in for the IntelliJ Platform's AbstractDocumentationProvider.
package com.intellij.lang.documentation;

public abstract class AbstractDocumentationProvider implements DocumentationProvider {
}
