// Stand-in for Firebase Remote Config internals: the types the non-app dispatch cases cast to.
package com.google.firebase.remoteconfig.internal

class ConfigContainer

class ConfigFetchHandler {
    class FetchResponse
}
