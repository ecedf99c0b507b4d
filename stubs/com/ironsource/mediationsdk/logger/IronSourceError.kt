// Stand-in for the IronSource SDK: an error with code and message.
package com.ironsource.mediationsdk.logger

class IronSourceError(val errorCode: Int, val errorMessage: String)
