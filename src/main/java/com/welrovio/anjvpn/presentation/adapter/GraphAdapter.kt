/*
 * An empty class whose only member is an empty companion object.
 */
package com.welrovio.anjvpn.presentation.adapter

class GraphAdapter() {
    companion object
}
