// Stand-in for the IntelliJ Platform's FindManager: the project's find and find-usages service.
package com.intellij.find;

import com.intellij.find.impl.FindManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

public abstract class FindManager {
    private static final Key<FindManager> KEY = Key.create("FindManager");

    public static FindManager getInstance(Project project) {
        synchronized (KEY) {
            // Kept in the project's user data, not as a project service.
            FindManager manager = project.getUserData(KEY);
            if (manager == null) {
                manager = new FindManagerImpl(project);
                project.putUserData(KEY, manager);
            }
            return manager;
        }
    }
}
