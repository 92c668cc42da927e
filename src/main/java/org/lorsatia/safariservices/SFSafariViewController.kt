/*
 * Opens a URL in a browser Custom Tab and, once URLs are prewarmed, shares one Custom Tabs session
 * across instances through companion state: browser package, URL bundles, connection, client,
 * session, connecting and pendingPresent flags, and the last presented controller.
 * prewarmConnectionsToURLs must run before construction for the constructor to bind the service;
 * present then launches at once or waits for the connection callback, and NavigationCallback
 * forwards load results to native.
 */
package org.lorsatia.safariservices

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import org.lorsatia.bridge.BasicBridgedObject
import org.lorsatia.bridge.BridgedToNativeObjC
import org.lorsatia.bridge.NativeClass
import org.lorsatia.bridge.NativeLanguages

@NativeClass(language = NativeLanguages.OBJC, name = "SFSafariViewController")
class SFSafariViewController(private val context: Context, private val url: String) : BasicBridgedObject() {
    /**
     * Each instance builds one, but only the instance whose constructor binds the service hands
     * its callback to newSession, and that callback reports for presentedController rather than
     * its own instance.
     */
    private val callback = NavigationCallback()
    private var delegateEnabled: Boolean = false

    init {
        // Resolved once per process; a failed lookup leaves it null, so the next constructor tries
        // again.
        if (browserPackage == null) {
            resolveBrowserPackage(context, url)
        }
        // Binds only when prewarming was requested and no session exists yet, so later instances
        // reuse the first session.
        if (prewarmedUrls != null && customTabsSession == null) {
            val packageName = CustomTabsClient.getPackageName(context, null)
            if (packageName != null) {
                // Constructing the connection sets connecting, so present waits for the connection
                // callback. A failed bind clears it, so present launches without a session.
                serviceConnection = SessionServiceConnection(this)
                if (!CustomTabsClient.bindCustomTabsService(context, packageName, serviceConnection!!)) {
                    connecting = false
                }
            }
        }
    }

    companion object {
        // Browsers skipped when a Custom Tabs provider is chosen
        private val excludedBrowserPackages = arrayOf("org.mozilla.firefox", "com.yandex.browser")
        private var serviceConnection: CustomTabsServiceConnection? = null
        /**
         * Null until prewarmConnectionsToURLs runs, and while null present always launches without
         * a session; even an empty list turns on the session path.
         */
        private var prewarmedUrls: List<Bundle>? = null
        private var browserPackage: String? = null
        private var customTabsClient: CustomTabsClient? = null
        private var customTabsSession: CustomTabsSession? = null
        private var connecting: Boolean = false
        private var pendingPresent: Boolean = false
        // The shared session reports to, and a waiting present launches, the last presented controller
        private var presentedController: SFSafariViewController? = null

        /**
         * Turns each URL into a Bundle under KEY_URL; the list reaches mayLaunchUrl only when the
         * session connects, so replacing it later is not sent to an existing session.
         */
        @JvmStatic
        fun prewarmConnectionsToURLs(urls: ArrayList<String>) {
            val others = urls.map {
                Bundle().apply {
                    putParcelable(CustomTabsService.KEY_URL, Uri.parse(it))
                }
            }

            prewarmedUrls = others
        }

        /**
         * Starts with the provider CustomTabsClient picks from an empty list. If that one is
         * excluded, packages handling a VIEW of url are gathered minus excluded ones and the pick
         * repeats ignoring the default, so an excluded default plus one other browser yields the
         * other. A null result only logs.
         */
        fun resolveBrowserPackage(context: Context, url: String) {
            var packageName = CustomTabsClient.getPackageName(context, emptyList())
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

            if (excludedBrowserPackages.contains(packageName)) {
                val result: List<ResolveInfo> = context.packageManager.queryIntentActivities(
                        intent, PackageManager.MATCH_ALL)
                val next = ArrayList<String>()
                for (resolveInfo in result) {
                    if (!excludedBrowserPackages.contains(resolveInfo.activityInfo.packageName)) {
                        next.add(resolveInfo.activityInfo.packageName)
                    }
                }
                packageName = CustomTabsClient.getPackageName(context, next, true)
            }

            if (packageName == null) {
                Log.e("SFSafariViewController", "No browser with support of Custom Tabs found (maybe except ignored)")
            } else {
                browserPackage = packageName
            }
        }
    }

    fun disableDelegate() {
        delegateEnabled = false
    }

    /**
     * Starts the class of context again with CLEAR_TOP, so an existing instance in the task comes
     * forward and activities above it are finished.
     */
    fun dismiss() {
        val i = Intent(context, context.javaClass)
        i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        context.startActivity(i)
    }

    fun enableDelegate() {
        delegateEnabled = true
    }

    private fun launchIntent(customTabsIntent: CustomTabsIntent) {
        // A null browserPackage clears the package and leaves the choice of handler to the system;
        // the flags assignment replaces any flags already on the intent.
        customTabsIntent.intent.setPackage(browserPackage)
        customTabsIntent.intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        customTabsIntent.launchUrl(context, Uri.parse(url))
    }

    /**
     * Callers must make sure customTabsSession is set; only this path shows the page title.
     */
    private fun launchWithSession() {
        val builder = CustomTabsIntent.Builder()
        builder.setShowTitle(true)
        val customTabsIntent = builder.setSession(customTabsSession!!).build()
        launchIntent(customTabsIntent)
    }

    private fun launchWithoutSession() {
        val builder = CustomTabsIntent.Builder()
        val customTabsIntent = builder.build()
        launchIntent(customTabsIntent)
    }

    fun present() {
        // Set first so a deferred launch and session callbacks act on this controller, even if
        // another was presented earlier.
        presentedController = this
        if (prewarmedUrls == null) {
            launchWithoutSession()
            return
        }
        // Still binding to the service: launch once the connection settles
        if (connecting) {
            pendingPresent = true
            return
        }
        // No session came up (no provider, a failed bind or a disconnect), so launch without one.
        if (customTabsSession == null) {
            launchWithoutSession()
        } else {
            launchWithSession()
        }
    }

    private fun getCallback(): NavigationCallback {
        return callback
    }

    @BridgedToNativeObjC(selector = "didCompleteInitialLoadSuccessfully:result:")
    private external fun didCompleteInitialLoad(handle: Long, successful: Boolean);

    private inner class SessionServiceConnection(private val controller: SFSafariViewController) : CustomTabsServiceConnection() {
        init {
            connecting = true
        }

        /**
         * Warms up the browser, opens the shared session with the binding controller's callback
         * and hints the prewarmed URLs with no single likely URL; a waiting present launches
         * before connecting is cleared.
         */
        override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
            customTabsClient = client

            customTabsClient!!.warmup(0)
            customTabsSession = customTabsClient!!.newSession(controller.getCallback())
            customTabsSession!!.mayLaunchUrl(null, null, prewarmedUrls)
            if (pendingPresent) {
                pendingPresent = false
                presentedController!!.launchWithSession()
            }
            connecting = false
        }

        /**
         * Drops the client and session so a later constructor binds again; a waiting present falls
         * back to a plain launch.
         */
        override fun onServiceDisconnected(name: ComponentName) {
            customTabsClient = null
            customTabsSession = null
            if (pendingPresent) {
                pendingPresent = false
                presentedController!!.launchWithoutSession()
            }
            connecting = false
        }
    }

    private inner class NavigationCallback : CustomTabsCallback() {
        override fun onNavigationEvent(navigationEvent: Int, extras: Bundle?) {
            super.onNavigationEvent(navigationEvent, extras)
            // Navigation events are ignored until the presented controller's enableDelegate is called.
            val controller = presentedController ?: return
            if (!controller.delegateEnabled) {
                return;
            }
            when (navigationEvent) {
                NAVIGATION_FINISHED -> {
                    // Reports to native with the presented controller's handle. FINISHED counts as
                    // success, while ABORTED and FAILED count as failure.
                    didCompleteInitialLoad(controller.nativeObject, true)
                }
                NAVIGATION_ABORTED,
                NAVIGATION_FAILED -> {
                    didCompleteInitialLoad(controller.nativeObject, false)
                }
            }
        }
    }
}
