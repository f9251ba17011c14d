// Stand-in for the IntelliJ Platform's DaemonCodeAnalyzer: restarts the background highlighting (there is none to restart here).
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class DaemonCodeAnalyzer {
    private final Project project;
    private int restarts;
    /** Files whose highlighting is turned off. */
    protected final java.util.Set<PsiFile> disabled = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public DaemonCodeAnalyzer(Project project) {
        this.project = project;
    }

    public static DaemonCodeAnalyzer getInstance(Project project) {
        return com.intellij.psi.impl.PsiServices.get(project, DaemonCodeAnalyzer.class, com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerImpl::new);
    }

    public void restart() {
        restarts++;
    }

    public void restart(PsiFile file) {
        restarts++;
    }

    public void restart(Object reason) {
        restarts++;
    }

    /** Turns highlighting of one file off or on again. */
    public void setHighlightingEnabled(PsiFile file, boolean value) {
        // Only recorded here, since nothing in this class reads the set. The platform stops
        // highlighting the file.
        if (value) disabled.remove(file); else disabled.add(file);
    }

    public int getRestartCount() {
        return restarts;
    }

    public Project getProject() {
        return project;
    }
}
