/*
 * Kinds of location where a URL and its HTTP method are found.
 */
package com.telsaria.ampsbb.util

internal enum class UrlPlace {
    MOCK_MVC_REQUEST,
    SPRING_REQUEST_MATCHER,
    OPEN_API_URL_PATH,
    OPEN_API_REQUEST_METHOD
}
