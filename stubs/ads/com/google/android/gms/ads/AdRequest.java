// Stand-in for Google's mobile ads library, which no registry here serves (see README.md):
// only the members that Home calls. Plain: an ad loads at once, and showing one closes it again.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
