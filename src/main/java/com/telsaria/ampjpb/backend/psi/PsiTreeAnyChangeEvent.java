/*
 * Declares the message-bus topic, with its single callback, for reporting that a file's PSI tree
 * was modified.
 */
package com.telsaria.ampjpb.backend.psi;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;

@FunctionalInterface
public interface PsiTreeAnyChangeEvent {

    Topic<PsiTreeAnyChangeEvent> PSI_TREE_CHANGE_TOPIC =
            Topic.create("Psi tree change event", PsiTreeAnyChangeEvent.class);

    void modified(VirtualFile file);

}
