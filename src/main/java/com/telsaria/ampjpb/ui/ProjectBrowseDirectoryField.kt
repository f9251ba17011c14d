/*
 * Builds the directory field by handing its superclass a chooser made in the companion object. The
 * helper must be static because it runs inside the superclass constructor call, before the
 * instance exists.
 */
package com.telsaria.ampjpb.ui

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir

/**
 * Text field with a browse button for choosing a directory; the path is kept relative to the
 * project directory (see [AbstractProjectBrowseFileField]).
 */
class ProjectBrowseDirectoryField(project: Project) : AbstractProjectBrowseFileField(project, createDirectoryChooser(project)) {

    companion object {
        /**
         * The six constructor flags are, in order: files, folders, jars, jars as files, jar
         * contents and multiple selection; only folders is on. Hidden files are not shown, and the
         * root node itself is.
         */
        fun createDirectoryChooser(project: Project): FileChooserDescriptor {
            // Only single directories can be chosen, rooted at the guessed project directory.
            return FileChooserDescriptor(false, true, false, false, false, false)
                .withRoots(*arrayOf(project.guessProjectDir()))
                .withShowHiddenFiles(false)
                .withTreeRootVisible(true)
        }
    }
}
