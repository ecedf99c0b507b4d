// Stand-in for the InMobi SDK: the ad configuration.
package com.inmobi.commons.core.configs

class AdConfig
