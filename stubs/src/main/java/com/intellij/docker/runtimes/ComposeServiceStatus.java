// Stand-in for the IntelliJ Platform's ComposeServiceStatus: the state of a compose service, from its containers.
package com.intellij.docker.runtimes;

public enum ComposeServiceStatus {
    UP, HEALTHY, UNHEALTHY, STARTING, CREATED, PAUSED, RESTARTING, EXITED, DEAD, NOT_STARTED
}
