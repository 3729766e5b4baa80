/*
 * A single-method callback that hands a tag string to its implementer.
 */
package com.ixreren.zcfoul.utils.utils;

public interface WebViewJavaScriptFunction {
    void onJsFunctionCalled(final String tag);
}
