// Stand-in for Google Mobile Ads: an ad request (no targeting; the stand-in serves blank ads).
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
