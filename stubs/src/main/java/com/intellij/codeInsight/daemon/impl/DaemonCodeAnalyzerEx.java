// Stand-in for the IntelliJ Platform's DaemonCodeAnalyzerEx: reads the highlights the last run left on a document.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.util.Processor;

import java.util.List;

public abstract class DaemonCodeAnalyzerEx extends DaemonCodeAnalyzer {
    protected DaemonCodeAnalyzerEx(Project project) {
        super(project);
    }

    public static DaemonCodeAnalyzerEx getInstanceEx(Project project) {
        return (DaemonCodeAnalyzerEx) DaemonCodeAnalyzer.getInstance(project);
    }

    /** Reports the highlights at or above the severity that overlap the range. */
    public static boolean processHighlights(Document document, Project project, HighlightSeverity minSeverity,
                                            int startOffset, int endOffset, Processor<? super HighlightInfo> processor) {
        // Highlights come only from what runMainPasses last stored for the document, while the
        // platform reads them from the document's markup model.
        List<HighlightInfo> infos = getInstanceEx(project).getHighlights(document);
        for (HighlightInfo info : infos) {
            if (minSeverity != null && info.getSeverity().compareTo(minSeverity) < 0) continue;
            if (info.getEndOffset() < startOffset || info.getStartOffset() > endOffset) continue;
            if (!processor.process(info)) return false;
        }
        return true;
    }

    protected abstract List<HighlightInfo> getHighlights(Document document);
}
