/*
 * Collects the Terraform resource and data source types of the yandex provider as shared
 * constants. Other code then refers to a type through one value instead of repeating the provider
 * and type strings.
 */
package com.telsaria.ampintellij.yc.terraform

import com.telsaria.ampintellij.terraform.resources.TFResourceType.Companion.dataSource
import com.telsaria.ampintellij.terraform.resources.TFResourceType.Companion.resource

object YCTFResourceTypes {

  /**
   * client_config is declared only as a data source; there is no resource constant for it.
   */
  val CLIENT_CONFIG = dataSource("yandex", "client_config")

  /**
   * Where a type name appears twice, the resource and data source values differ only in the
   * factory that built them, resource or dataSource. Code has to choose the one that matches the
   * kind of block it handles.
   */
  val NETWORK = resource("yandex", "vpc_network")
  val NETWORK_DATA = dataSource("yandex", "vpc_network")

  val SUBNET = resource("yandex", "vpc_subnet")
  val SUBNET_DATA = dataSource("yandex", "vpc_subnet")

  val COMPUTE_IMAGE_DATA = dataSource("yandex", "compute_image")
  val COMPUTE_INSTANCE = resource("yandex", "compute_instance")

  val MDB_POSTGRES_CLUSTER = resource("yandex", "mdb_postgresql_cluster")
  val MDB_POSTGRES_USER = resource("yandex", "mdb_postgresql_user")
  val MDB_POSTGRES_DB = resource("yandex", "mdb_postgresql_database")

  val MDB_KAFKA_CLUSTER = resource("yandex", "mdb_kafka_cluster")
  val MDB_KAFKA_TOPIC = resource("yandex", "mdb_kafka_topic")
  val MDB_KAFKA_USER = resource("yandex", "mdb_kafka_user")

  /**
   * SA is declared as a resource and SA_DATA as a data source, both with the same type name.
   */
  val SA = resource("yandex", "iam_service_account")
  val SA_DATA = dataSource("yandex", "iam_service_account")

  /**
   * SA_KEY and SA_STATIC_KEY are different Terraform types, not two kinds of one type.
   */
  val SA_KEY = resource("yandex", "iam_service_account_key")

  val SA_STATIC_KEY = resource("yandex", "iam_service_account_static_access_key")

  val KUBE_CLUSTER = resource("yandex", "kubernetes_cluster")
  val KUBE_NODE_GROUP = resource("yandex", "kubernetes_node_group")

  val DNS_ZONE = resource("yandex", "dns_zone")
  val DNS_ZONE_DATA = dataSource("yandex", "dns_zone")
  val DNS_RECORDSET = resource("yandex", "dns_recordset")

  val CM_CERT = resource("yandex", "cm_certificate")

  val KMS_SYMMETRIC_KEY = resource("yandex", "kms_symmetric_key")

  val LOCKBOX_SECRET = resource("yandex", "lockbox_secret")
  val LOCKBOX_SECRET_DATA = dataSource("yandex", "lockbox_secret")
  /**
   * Secret versions exist both as a resource and as a data source, like the secret itself.
   */
  val LOCKBOX_SECRET_VERSION = resource("yandex", "lockbox_secret_version")
  val LOCKBOX_SECRET_VERSION_DATA = dataSource("yandex", "lockbox_secret_version")
  val LOCKBOX_SECRET_IAM_MEMBER = resource("yandex", "lockbox_secret_iam_member")

  val S3_BUCKET = resource("yandex", "storage_bucket")
}
