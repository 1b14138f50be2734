// Stand-in for Xiaomi's ad mediation SDK, an ad service that can't be had here: only what the
// com.ad.mi adapter calls. A picture of a feed ad, by URL.
package com.xiaomi.ad.mediation;

public class MMAdImage {
    public String url;

    public MMAdImage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
