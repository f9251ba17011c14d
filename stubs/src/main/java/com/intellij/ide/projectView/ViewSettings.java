// Stand-in for the IntelliJ Platform's ViewSettings: how a project view shows its nodes.
package com.intellij.ide.projectView;

public interface ViewSettings extends NodeOptions {
    ViewSettings DEFAULT = new ViewSettings() {
    };

    default boolean isFoldersAlwaysOnTop() {
        return true;
    }

    default boolean isShowMembers() {
        return false;
    }

    default boolean isStructureView() {
        return false;
    }

    default boolean isShowModules() {
        return true;
    }

    default boolean isFlattenModules() {
        return false;
    }

    default boolean isShowURL() {
        return true;
    }
}
