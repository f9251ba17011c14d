// Stand-in for the IntelliJ Platform's SettingsEditorFragmentType: where a fragment of a run configuration editor shows.
package com.intellij.execution.ui;

public enum SettingsEditorFragmentType { BEFORE_RUN, COMMAND_LINE, EDITOR, TAG, HEADER }
