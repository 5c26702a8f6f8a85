// Stand-in for the TapTap SDK web view component's progress wrapper (outside code): a container
// holding the web view under a thin progress bar, with the back key going through the page history.
package com.taptap.sdk.components.androidx.webview

import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar

object TapSDKWebViewProgress {
    fun wrapWithProgressBar(
        context: Context,
        webView: WebView,
        onBackPressed: () -> Unit,
        enableBackButton: Boolean
    ): ProgressWebViewContainer {
        if (enableBackButton) {
            webView.setOnKeyListener { _, keyCode, event ->
                if (keyCode != KeyEvent.KEYCODE_BACK) return@setOnKeyListener false
                if (event.action == KeyEvent.ACTION_UP) {
                    if (webView.canGoBack()) webView.goBack() else onBackPressed()
                }
                true
            }
        }
        return ProgressWebViewContainer(context, webView)
    }

    class ProgressWebViewContainer(context: Context, val webView: WebView) : FrameLayout(context) {
        private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }

        init {
            addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, (3 * resources.displayMetrics.density).toInt(), Gravity.TOP))
            webView.webChromeClient = object : TapSDKWebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    progressBar.progress = newProgress
                    progressBar.visibility = if (newProgress < 100) VISIBLE else GONE
                }
            }
        }

        /** Stops the page and takes the web view out of the view tree. */
        fun cleanup() {
            webView.stopLoading()
            webView.setOnKeyListener(null)
            webView.webChromeClient = null
            removeAllViews()
            (parent as? ViewGroup)?.removeView(this)
        }

        fun destroy() {
            webView.destroy()
        }
    }
}
