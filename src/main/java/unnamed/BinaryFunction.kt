package unnamed

/** A function of two arguments (kotlin Function2): a suspend block's (scope, continuation) entry. */
typealias BinaryFunction = (Any, Any) -> Any?
