// Stand-in for com.github.javiersantos.materialstyleddialogs.enums.Duration (MaterialStyledDialogs library):
// how long the header icon's entrance animation lasts.
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Duration {
    FAST(300);

    final long millis;

    Duration(long millis) {
        this.millis = millis;
    }

    public long getMillis() {
        return millis;
    }
}
