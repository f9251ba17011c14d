// Stand-in for the IntelliJ Platform's DaemonCodeAnalyzerImpl: highlights a file (its syntax errors) and keeps the result per document.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class DaemonCodeAnalyzerImpl extends DaemonCodeAnalyzerEx {
    private final Map<Document, List<HighlightInfo>> highlights = new WeakHashMap<>();

    public DaemonCodeAnalyzerImpl(Project project) {
        super(project);
    }

    /** Highlights the file now and returns what was found. */
    public List<HighlightInfo> runMainPasses(PsiFile psiFile, Document document, DaemonProgressIndicator progress) {
        List<HighlightInfo> infos = new ArrayList<>();
        if (disabled.contains(psiFile)) return infos;
        // Only parser errors become highlights here, while the platform's passes also run
        // annotators, inspections and the other highlighters.
        for (PsiErrorElement error : PsiTreeUtil.findChildrenOfType(psiFile, PsiErrorElement.class)) {
            infos.add(new HighlightInfo(HighlightSeverity.ERROR, error.getTextRange().getStartOffset(),
                    error.getTextRange().getEndOffset(), error.getErrorDescription()));
        }
        synchronized (highlights) {
            highlights.put(document, List.copyOf(infos));
        }
        return infos;
    }

    @Override
    protected List<HighlightInfo> getHighlights(Document document) {
        synchronized (highlights) {
            return highlights.getOrDefault(document, List.of());
        }
    }
}
