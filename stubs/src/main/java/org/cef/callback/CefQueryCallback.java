// Stand-in for JCEF's CefQueryCallback: answers a query from a page in the embedded browser.
package org.cef.callback;

public interface CefQueryCallback {
    void success(String response);

    void failure(int errorCode, String errorMessage);
}
