/*
 * Loads the plugin's Kubernetes, port-forward, container and Helm icons from SVG resources and
 * groups them into nested singleton objects, deriving badged, blinking, tinted and layered
 * variants from the base images. A resource kind string is looked up in resourceIconsMap through
 * forResource, which falls back to the general Kubernetes icon. The two extension functions at the
 * end build the badge variants used by Resources. Reading Resources while resourceIconsMap is
 * built forces that nested object to initialize together with KubernetesIcons.
 */
package com.telsaria.ampintellij.kubernetes

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.icons.AllIcons
import com.intellij.openapi.util.IconLoader
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.IconManager
import com.intellij.ui.JBColor
import com.intellij.ui.LayeredIcon
import com.intellij.util.ui.ColorizeProxyIcon
import com.intellij.util.ui.JBUI
import io.fabric8.kubernetes.api.model.HasMetadata
import java.awt.Color
import javax.swing.Icon

object KubernetesIcons : PgKeepClassMembers {
  /**
   * Paths are resolved through the KubernetesIcons class, so each one names a resource on the
   * plugin's classpath rather than a file on disk.
   */
  private fun load(path: String): Icon = IconLoader.getIcon(path, KubernetesIcons::class.java)

  val kubernetes: Icon = load("com/telsaria/ampintellij/kubernetes/icons/kubernetes.svg")

  /**
   * Keys are exact, case-sensitive Kubernetes kind names, and several kinds share one icon: Pod
   * and PodTemplate, Ingress and IngressClass. Kinds that are absent, such as
   * CustomResourceDefinition, get no entry even though a matching icon exists in Resources.
   */
  val resourceIconsMap = mapOf(
    "ConfigMap"                to Resources.configMap,
    "Endpoints"                to Resources.endpoint,
    "LimitRange"               to Resources.limits,
    "Namespace"                to Resources.namespace,
    "PersistentVolumeClaim"    to Resources.persistentVolumeClaim,
    "PersistentVolume"         to Resources.persistentVolume,
    "Pod"                      to Resources.pod,
    "PodTemplate"              to Resources.pod,
    "PodSecurityPolicy"        to Resources.podSecurityPolicy,
    "ResourceQuota"            to Resources.quota,
    "Secret"                   to Resources.secret,
    "ServiceAccount"           to Resources.serviceAccount,
    "Service"                  to Resources.service,
    "DaemonSet"                to Resources.daemonSet,
    "Deployment"               to Resources.deployment,
    "ReplicaSet"               to Resources.replicaSet,
    "StatefulSet"              to Resources.statefulSet,
    "HorizontalPodAutoscaler"  to Resources.horizontalPodAutoscaler,
    "CronJob"                  to Resources.cronJob,
    "Job"                      to Resources.job,
    "IngressClass"             to Resources.ingress,
    "Ingress"                  to Resources.ingress,
    "NetworkPolicy"            to Resources.networkPolicy,
    "ClusterRoleBinding"       to Resources.clusterRoleBinding,
    "ClusterRole"              to Resources.clusterRole,
    "RoleBinding"              to Resources.roleBinding,
    "Role"                     to Resources.role,
    "StorageClass"             to Resources.storageClass,
  )

  /**
   * A null kind, an unlisted kind, or a kind with different casing misses the map and yields the
   * kubernetes icon. For example, "Deployment" finds Resources.deployment, but "deployment" falls
   * through to the fallback.
   */
  fun forResource(kind: String?): Icon  = resourceIconsMap[kind] ?: kubernetes
  /**
   * Delegates to the string overload using the object's kind field.
   */
  fun forResource(resource: HasMetadata): Icon = forResource(resource.kind)

  object PortForward : PgKeepClassMembers {

    val portForward = load("com/telsaria/ampintellij/kubernetes/icons/portForward.svg")
    // Both variants wrap the same base image: the active one is tinted with the theme's success
    // badge color, and the disabled one is tinted gray.
    val activePortForward = ColorizeProxyIcon.Simple(portForward, JBUI.CurrentTheme.IconBadge.SUCCESS)
    val disabledPortForward = ColorizeProxyIcon.Simple(portForward, JBColor.GRAY)
  }

  object Resources : PgKeepClassMembers {
    val clusterRole = load("com/telsaria/ampintellij/kubernetes/icons/resources/c-role.svg")
    val configMap = load("com/telsaria/ampintellij/kubernetes/icons/resources/cm.svg")
    val clusterRoleBinding = load("com/telsaria/ampintellij/kubernetes/icons/resources/crb.svg")
    val customResourceDefinition = load("com/telsaria/ampintellij/kubernetes/icons/resources/crd.svg")
    val cronJob = load("com/telsaria/ampintellij/kubernetes/icons/resources/cronjob.svg")
    val deployment = load("com/telsaria/ampintellij/kubernetes/icons/resources/deploy.svg")
    val daemonSet = load("com/telsaria/ampintellij/kubernetes/icons/resources/ds.svg")
    val endpoint = load("com/telsaria/ampintellij/kubernetes/icons/resources/ep.svg")
    val group = load("com/telsaria/ampintellij/kubernetes/icons/resources/group.svg")
    val horizontalPodAutoscaler = load("com/telsaria/ampintellij/kubernetes/icons/resources/hpa.svg")
    val ingress = load("com/telsaria/ampintellij/kubernetes/icons/resources/ing.svg")
    val job = load("com/telsaria/ampintellij/kubernetes/icons/resources/job.svg")
    val limits = load("com/telsaria/ampintellij/kubernetes/icons/resources/limits.svg")
    val networkPolicy = load("com/telsaria/ampintellij/kubernetes/icons/resources/netpol.svg")
    val namespace = load("com/telsaria/ampintellij/kubernetes/icons/resources/ns.svg")
    val pod = load("com/telsaria/ampintellij/kubernetes/icons/resources/pod.svg")
    val podSecurityPolicy = load("com/telsaria/ampintellij/kubernetes/icons/resources/psp.svg")
    val persistentVolume = load("com/telsaria/ampintellij/kubernetes/icons/resources/pv.svg")
    val persistentVolumeClaim = load("com/telsaria/ampintellij/kubernetes/icons/resources/pvc.svg")
    val quota = load("com/telsaria/ampintellij/kubernetes/icons/resources/quota.svg")
    val roleBinding = load("com/telsaria/ampintellij/kubernetes/icons/resources/rb.svg")
    val role = load("com/telsaria/ampintellij/kubernetes/icons/resources/role.svg")
    val replicaSet = load("com/telsaria/ampintellij/kubernetes/icons/resources/rs.svg")
    val serviceAccount = load("com/telsaria/ampintellij/kubernetes/icons/resources/sa.svg")
    val storageClass = load("com/telsaria/ampintellij/kubernetes/icons/resources/sc.svg")
    val secret = load("com/telsaria/ampintellij/kubernetes/icons/resources/secret.svg")
    val statefulSet = load("com/telsaria/ampintellij/kubernetes/icons/resources/sts.svg")
    val service = load("com/telsaria/ampintellij/kubernetes/icons/resources/svc.svg")
    val user = load("com/telsaria/ampintellij/kubernetes/icons/resources/user.svg")
    val volume = load("com/telsaria/ampintellij/kubernetes/icons/resources/vol.svg")

    /**
     * The static variants overlay a badge in the theme's success, warning or error color on the
     * plain pod image.
     */
    val podSuccess = pod.withBadge(JBUI.CurrentTheme.IconBadge.SUCCESS)
    val podWarning = pod.withBadge(JBUI.CurrentTheme.IconBadge.WARNING)
    val podError = pod.withBadge(JBUI.CurrentTheme.IconBadge.ERROR)
    /**
     * Passing a delay of 1000 makes withBadge return an animation that switches between the plain
     * pod and the success-badged pod every 1000 ms.
     */
    val podLoading = pod.withBlinkingBadge(JBUI.CurrentTheme.IconBadge.SUCCESS, 1000)
    val podLoadingWarn = pod.withBlinkingBadge(JBUI.CurrentTheme.IconBadge.WARNING, 1000)

    /**
     * Builds the same set of badge states for deployments as for pods, with the same colors and
     * the same 1000 ms blink.
     */
    val deploymentSuccess = deployment.withBadge(JBUI.CurrentTheme.IconBadge.SUCCESS)
    val deploymentLoading = deployment.withBlinkingBadge(JBUI.CurrentTheme.IconBadge.SUCCESS, 1000)
    val deploymentWarning = deployment.withBadge(JBUI.CurrentTheme.IconBadge.WARNING)
    val deploymentError = deployment.withBadge(JBUI.CurrentTheme.IconBadge.ERROR)

  }

  /**
   * Icons for the running, waiting and terminated container states.
   */
  object Container {
    val running = load("com/telsaria/ampintellij/kubernetes/icons/containers/running.svg")
    val waiting = load("com/telsaria/ampintellij/kubernetes/icons/containers/waiting.svg")
    val terminated = load("com/telsaria/ampintellij/kubernetes/icons/containers/terminated.svg")
  }

  object Helm : PgKeepClassMembers {
    val helm = load("com/telsaria/ampintellij/kubernetes/icons/helm/helm.svg")
    val helmBadge = load("com/telsaria/ampintellij/kubernetes/icons/helm/helm_badge.svg")
    val chart = load("com/telsaria/ampintellij/kubernetes/icons/helm/helmChart.svg")
    val directory = load("com/telsaria/ampintellij/kubernetes/icons/helm/helmDirectory.svg")
    val values = load("com/telsaria/ampintellij/kubernetes/icons/helm/helmValues.svg")
    val goTemplate = load("com/telsaria/ampintellij/kubernetes/icons/helm/go_template.svg")
    /**
     * Builds a two-layer icon: the YAML file-type icon in layer 0, and the Helm badge in layer 1
     * offset by half the layered icon's size. Layer 0 sets that size before the offset is read, so
     * a 16×16 base puts the badge at (8, 8), in the lower-right quadrant.
     */
    val yamlFile = LayeredIcon(2).apply {
      setIcon(AllIcons.FileTypes.Yaml, 0)
      setIcon(helmBadge, 1, iconWidth / 2, iconHeight / 2)
    }
    /**
     * Uses the same layering as yamlFile, with the plain-text file-type icon as the base.
     */
    val textFile = LayeredIcon(2).apply {
      setIcon(AllIcons.FileTypes.Text, 0)
      setIcon(helmBadge, 1, iconWidth / 2, iconHeight / 2)
    }
  }
}

/**
 * A null color returns the receiver unchanged, and a null blinkDelay returns the static badged
 * icon. Otherwise, AnimatedIcon alternates between the original and the badged frames every
 * blinkDelay milliseconds.
 */
fun Icon.withBadge(color: Color?, blinkDelay: Int? = null): Icon {
  if (color == null) return this
  val icon = IconManager.getInstance().withIconBadge(this, color)
  if (blinkDelay == null) return icon
  return AnimatedIcon(blinkDelay, this, icon)
}

/**
 * Defaults to a 250 ms delay. The callers in Resources override it with 1000.
 */
fun Icon.withBlinkingBadge(color: Color?, delay: Int = 250) = withBadge(color, delay)
