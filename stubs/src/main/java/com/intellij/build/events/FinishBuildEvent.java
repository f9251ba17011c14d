// Stand-in for the IntelliJ Platform's FinishBuildEvent: a build ended.
package com.intellij.build.events;

public interface FinishBuildEvent extends BuildEvent {
}
