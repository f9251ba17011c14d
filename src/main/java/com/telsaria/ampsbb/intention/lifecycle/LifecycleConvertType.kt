/*
 * Lists the four lifecycle conversion targets, each with a display label.
 */
package com.telsaria.ampsbb.intention.lifecycle

enum class LifecycleConvertType(val displayName: String) {

  POST_CONSTRUCT("@PostConstruct"),

  PRE_DESTROY("@PreDestroy"),

  INITIALIZING("InitializingBean#init"),

  DISPOSABLE("DisposableBean#destroy");
}
