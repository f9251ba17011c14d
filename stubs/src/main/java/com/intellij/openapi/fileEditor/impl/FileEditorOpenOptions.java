// Stand-in for the IntelliJ Platform's FileEditorOpenOptions: how a file is opened.
package com.intellij.openapi.fileEditor.impl;

import org.jetbrains.annotations.NotNull;

/**
 * Only three opening options are kept here, while the platform's class also carries others, such
 * as pinning and the tab index.
 */
public final class FileEditorOpenOptions {
    private final boolean requestFocus;
    private final boolean reuseOpen;
    private final boolean selectAsCurrent;

    public FileEditorOpenOptions() {
        this(false, false, true);
    }

    private FileEditorOpenOptions(boolean requestFocus, boolean reuseOpen, boolean selectAsCurrent) {
        this.requestFocus = requestFocus;
        this.reuseOpen = reuseOpen;
        this.selectAsCurrent = selectAsCurrent;
    }

    public boolean getRequestFocus() {
        return requestFocus;
    }

    public boolean getReuseOpen() {
        return reuseOpen;
    }

    public boolean getSelectAsCurrent() {
        return selectAsCurrent;
    }

    public @NotNull FileEditorOpenOptions withRequestFocus(boolean requestFocus) {
        return new FileEditorOpenOptions(requestFocus, reuseOpen, selectAsCurrent);
    }

    public @NotNull FileEditorOpenOptions withReuseOpen(boolean reuseOpen) {
        return new FileEditorOpenOptions(requestFocus, reuseOpen, selectAsCurrent);
    }

    public @NotNull FileEditorOpenOptions withSelectAsCurrent(boolean selectAsCurrent) {
        return new FileEditorOpenOptions(requestFocus, reuseOpen, selectAsCurrent);
    }
}
