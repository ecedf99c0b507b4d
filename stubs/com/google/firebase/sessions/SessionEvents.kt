// Stand-in for Firebase Sessions: a session event and its encoder (encodes to text).
package com.google.firebase.sessions

class SessionEvent

object SessionEvents {
    val SESSION_EVENT_ENCODER = Encoder()

    class Encoder {
        fun encode(event: Any): String = event.toString()
    }
}
