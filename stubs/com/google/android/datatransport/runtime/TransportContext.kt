// Stand-in for Google datatransport runtime: the context (backend, priority) of events.
package com.google.android.datatransport.runtime

class TransportContext
