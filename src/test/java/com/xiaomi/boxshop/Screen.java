package com.xiaomi.boxshop;

/** The box's screen for Robolectric: 1920x1080 pixels, landscape. */
public final class Screen {
    /**
     * 960x540 dp at xhdpi (2 px per dp) gives the 1920x1080 pixels above.
     */
    public static final String TV = "w960dp-h540dp-land-xhdpi";

    private Screen() {
    }
}
