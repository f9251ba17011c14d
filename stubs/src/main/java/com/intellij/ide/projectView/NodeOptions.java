// Stand-in for the IntelliJ Platform's NodeOptions.
package com.intellij.ide.projectView;

public interface NodeOptions {
    default boolean isFlattenPackages() {
        return false;
    }

    default boolean isAbbreviatePackageNames() {
        return false;
    }

    default boolean isHideEmptyMiddlePackages() {
        return false;
    }

    default boolean isCompactDirectories() {
        return false;
    }

    default boolean isShowLibraryContents() {
        return false;
    }
}
