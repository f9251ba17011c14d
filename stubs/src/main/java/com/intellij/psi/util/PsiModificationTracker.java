// Stand-in for the IntelliJ Platform's PsiModificationTracker: counts PSI changes, for cached values.
package com.intellij.psi.util;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.psi.PsiManager;

import java.util.function.Predicate;

public interface PsiModificationTracker extends ModificationTracker {
    /** Counts every PSI change in every project. */
    SimpleModificationTracker MODIFICATION_COUNT = new SimpleModificationTracker();

    /** Changes on every read: a value that depends on it is never reused. */
    ModificationTracker EVER_CHANGED = new ModificationTracker() {
        private long count;

        @Override
        public synchronized long getModificationCount() {
            return ++count;
        }
    };

    static PsiModificationTracker getInstance(Project project) {
        return PsiManager.getInstance(project).getModificationTracker();
    }

    ModificationTracker forLanguage(Language language);

    ModificationTracker forLanguages(Predicate<? super Language> condition);
}
