// Stand-in for the IntelliJ Platform's DelegatingGlobalSearchScope: a scope that hands on to another.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;

public class DelegatingGlobalSearchScope extends GlobalSearchScope {
    protected final GlobalSearchScope myBaseScope;

    public DelegatingGlobalSearchScope(GlobalSearchScope baseScope) {
        super(baseScope.getProject());
        myBaseScope = baseScope;
    }

    @Override
    public boolean contains(VirtualFile file) {
        return myBaseScope.contains(file);
    }

    @Override
    public boolean isSearchInLibraries() {
        return myBaseScope.isSearchInLibraries();
    }

    /**
     * Always false here; IntelliJ's delegating scope asks the base scope.
     */
    public boolean isForceSearchingInLibrarySources() {
        return false;
    }

    @Override
    public String getDisplayName() {
        return myBaseScope.getDisplayName();
    }
}
