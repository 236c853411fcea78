/*
 * Plain stand-in for the ad service's constants: the placements that AdLoader is asked to fill.
 */
package com.mivorio.dev335074.app379241;

public final class AdConstants {
    private AdConstants() {
    }

    public static final class AdPlacements {
        public static final String CONTENT_BANNER = "content_banner";

        private AdPlacements() {
        }
    }
}
