/*
 * Wizard step base that routes the platform's commit call to the abstract doCommit, where
 * subclasses put their commit logic; commit is final and cannot be overridden, and the no-argument
 * constructor passes a null title.
 */
package com.telsaria.ampintellij.ui.wizard;

import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.ide.wizard.CommitStepException;
import com.intellij.openapi.util.NlsContexts;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractWizardStepExKt extends AbstractWizardStepEx {
    public AbstractWizardStepExKt(@Nullable @NlsContexts.DialogTitle String title) {
        super(title);
    }

    public AbstractWizardStepExKt() {
        super(null);
    }

    protected abstract void doCommit(AbstractWizardStepEx.@NotNull CommitType commitType) throws CommitStepException;

    public final void commit(@NotNull CommitType commitType) throws CommitStepException {
        doCommit(commitType);
    }
}
