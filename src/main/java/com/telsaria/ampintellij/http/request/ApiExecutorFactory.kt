/*
 * Picks a RequestExecutor variant by overload: a token with a supplier of refreshed tokens, a
 * client and secret for basic auth, or no arguments for the shared WithNoAuth instance.
 */
package com.telsaria.ampintellij.http.request

import java.util.function.Supplier

object ApiExecutorFactory {
  fun create(token: String?, refreshedTokenSupplier: Supplier<String>): RequestExecutor.WithTokenAuth {
    return RequestExecutor.WithTokenAuth(token, refreshedTokenSupplier)
  }

  fun create(client: String, secret: CharArray): RequestExecutor.WithBasicAuth {
    return RequestExecutor.WithBasicAuth(client, secret)
  }

  fun create(): RequestExecutor.WithNoAuth {
    return RequestExecutor.WithNoAuth
  }
}
