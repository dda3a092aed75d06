/*
 * Answers network questions: whether the active connection is up, which non-loopback IP address
 * the device has, and which HTTP proxy is set. isConnected goes through the application held by
 * MChatManager, which must be set first. isWifiProxy only checks that getWifiProxy returned a
 * non-empty string.
 */
package com.synerel.mchat.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Proxy
import android.os.Build
import android.text.TextUtils
import com.synerel.mchat.MChatManager
import java.net.NetworkInterface
import java.net.SocketException

object NetworkUtil {
    private fun getActiveNetworkInfo(): NetworkInfo? {
        return (MChatManager.getApplication()!!.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
    }

    /**
     * Returns the first non-loopback address of the wanted family on an interface that is up, or
     * an empty string when none matches or SocketException is thrown.
     */
    fun getIPAddress(useIPv4: Boolean): String {
        try {
            var networkIterator = NetworkInterface.getNetworkInterfaces()
            while (networkIterator.hasMoreElements()) {
                var networkInterface = networkIterator.nextElement()!!
                if (!networkInterface.isUp) continue

                var inetAddressIterator = networkInterface.inetAddresses
                while (inetAddressIterator.hasMoreElements()) {
                    var addr = inetAddressIterator.nextElement()!!
                    if (!addr.isLoopbackAddress) {
                        var sAddr = addr.hostAddress
                        // The text form decides the family: IPv6 literals contain a colon and IPv4
                        // ones never do.
                        var isIPv4 = sAddr.indexOf(':') < 0
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr
                        } else {
                            if (!isIPv4) {
                                var delim = sAddr.indexOf('%') // drop ip6 zone suffix
                                // For example fe80::1a2b%wlan0 becomes FE80::1A2B.
                                return if (delim < 0) sAddr.toUpperCase() else sAddr.substring(0, delim).toUpperCase()
                            }
                        }
                    }
                }
            }
        } catch (ex: SocketException) {
            LogUtil.e(ex.message)
        }
        return ""
    }

    fun getWifiProxy(context: Context): String {
        var proxyHost: String
        var proxyPort: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            proxyHost = System.getProperty("http.proxyHost") ?: ""
            // A missing port falls back to -1, so the return drops the colon and gives the host
            // alone, or an empty string when no proxy is set.
            proxyPort = Integer.parseInt(System.getProperty("http.proxyPort") ?: "-1")
        } else {
            proxyHost = Proxy.getHost(context) ?: ""
            proxyPort = Proxy.getPort(context)
        }

        return if (proxyPort != -1) "$proxyHost:$proxyPort" else proxyHost
    }

    fun isConnected(): Boolean {
        return getActiveNetworkInfo()?.isConnected ?: false
    }

    fun isWifiProxy(context: Context): Boolean {
        return !TextUtils.isEmpty(getWifiProxy(context))
    }

}
