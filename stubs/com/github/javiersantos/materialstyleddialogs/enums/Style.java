// Stand-in for com.github.javiersantos.materialstyleddialogs.enums.Style (MaterialStyledDialogs library):
// the look of the dialog's header.
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Style {
    /** The header drawable with the icon in its middle. */
    HEADER_WITH_ICON
}
