// Stand-in for the ad network's settings: the placements the screens ask for.
package com.WellaFen.bullandro.ads;

public class AdConfig {
    public static final int CONTENT = 1;
}
