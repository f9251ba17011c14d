// Stand-in for the IntelliJ Platform's StartBuildEvent: a build started.
package com.intellij.build.events;

public interface StartBuildEvent extends BuildEvent {
}
