/*
 * Asks for navigation to a page outside the SDK, named by a target string, with optional
 * parameters.
 */
package com.synerel.mchat.interfaces

interface IRouter {

    fun gotoSDKOuterPage(target: String, params: Map<String, *>?)

}
