/*
 * Runtime states that status providers report for a compose service.
 */
package com.telsaria.ampintellij.docker.container

enum class DockerServiceStatus {
    HEALTHY,
    CHECK_HEALTHY,
    RUNNING,
    UNHEALTHY
}
