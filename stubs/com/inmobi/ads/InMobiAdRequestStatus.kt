// Stand-in for the InMobi SDK: the status of an ad request.
package com.inmobi.ads

class InMobiAdRequestStatus
