// Stand-in for the IntelliJ Platform's ModCommandAction: an action (quick fix, intention) that changes code in a context.
package com.intellij.modcommand;

/**
 * perform returns nothing in this stub and makes the change itself, unlike the platform, where it
 * returns a ModCommand describing the change.
 */
public interface ModCommandAction {
    String getFamilyName();

    /** Makes the action's change in the context. */
    void perform(ActionContext context);
}
