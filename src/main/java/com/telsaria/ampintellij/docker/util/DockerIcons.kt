/*
 * Loads the plugin's Docker icons from SVG resources, grouped into general icons and per-service
 * icons. Each icon is a val on a nested object, so it is loaded when that object is first used.
 * dockerIgnore has no file of its own and is built from the docker icon.
 */
package com.telsaria.ampintellij.docker.util

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.icons.AllIcons
import com.intellij.openapi.util.IconLoader
import com.intellij.ui.LayeredIcon
import com.intellij.util.IconUtil
import javax.swing.Icon

object DockerIcons : PgKeepClassMembers {
    /**
     * Resolves the path against the DockerIcons class, so each path here is a resource path inside
     * the plugin.
     */
    private fun load(path: String): Icon {
        return IconLoader.getIcon(path, DockerIcons::class.java)
    }

    object General : PgKeepClassMembers {
        val docker: Icon = load("com/telsaria/ampintellij/docker/icons/general/docker.svg")
        val dockerComposeFile: Icon = load("com/telsaria/ampintellij/docker/icons/general/docker_compose.svg")
        val service: Icon = load("com/telsaria/ampintellij/docker/icons/general/service.svg")
        val network: Icon = load("com/telsaria/ampintellij/docker/icons/general/network.svg")
        val volume: Icon = load("com/telsaria/ampintellij/docker/icons/general/volume.svg")
        val showLogs: Icon = load("com/telsaria/ampintellij/docker/icons/general/showLogs.svg")

        /**
         * Two layers: the docker icon as the base, and the ignore-file icon scaled to half the
         * width and drawn at half width and half height. For a 16-pixel icon, an 8-pixel badge
         * sits at (8, 8) in the lower-right quarter.
         */
        val dockerIgnore = LayeredIcon(2).apply {
            setIcon(docker, 0)
            setIcon(IconUtil.resizeSquared(AllIcons.Vcs.Ignore_file, iconWidth / 2), 1, iconWidth / 2, iconHeight / 2)
        }
    }

    object Services : PgKeepClassMembers {
        val Nginx: Icon = load("com/telsaria/ampintellij/docker/icons/services/nginx.svg")
        val kafka: Icon = load("com/telsaria/ampintellij/docker/icons/services/kafka.svg")
        val rabbitMQ: Icon = load("com/telsaria/ampintellij/docker/icons/services/rabbitmq.svg")
        val zookeeper: Icon = load("com/telsaria/ampintellij/docker/icons/services/zookeeper.svg")
        val prometheus: Icon = load("com/telsaria/ampintellij/docker/icons/services/prometheus.svg")
        val grafana: Icon = load("com/telsaria/ampintellij/docker/icons/services/grafana.svg")
        val hazelcast: Icon = load("com/telsaria/ampintellij/docker/icons/services/hazelcast.svg")
        val keycloak: Icon = load("com/telsaria/ampintellij/docker/icons/services/keycloak.svg")
        val pgAdmin: Icon = load("com/telsaria/ampintellij/docker/icons/services/pgadmin.svg")
        val phpMyAdmin: Icon = load("com/telsaria/ampintellij/docker/icons/services/phpmyadmin.svg")
        val kafkaUi: Icon = load("com/telsaria/ampintellij/docker/icons/services/kafkaui.svg")
        val mongoExpress: Icon = load("com/telsaria/ampintellij/docker/icons/services/mongoexpress.svg")
    }
}
