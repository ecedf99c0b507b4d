package unnamed

/** A function of no argument (kotlin Function0), as the app's actions implement it. */
typealias AdRequestData = () -> Any?
