// Stand-in for the IntelliJ Platform's GlobalSearchScopes.
package com.intellij.psi.search;

public class GlobalSearchScopes extends GlobalSearchScopesCore {
}
