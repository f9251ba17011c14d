// Stand-in for the IntelliJ Platform's RefactoringEventListener: told on the project's message bus when a refactoring starts and ends.
package com.intellij.refactoring.listeners;

import com.intellij.util.messages.Topic;

public interface RefactoringEventListener {
    Topic<RefactoringEventListener> REFACTORING_EVENT_TOPIC = new Topic<>("refactoring events", RefactoringEventListener.class);

    void refactoringStarted(String refactoringId, RefactoringEventData beforeData);

    void refactoringDone(String refactoringId, RefactoringEventData afterData);

    void conflictsDetected(String refactoringId, RefactoringEventData conflictsData);

    void undoRefactoring(String refactoringId);
}
