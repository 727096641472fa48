/*
 * Holds the platform's default font, fetched once, for shared use.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Fonts {
    // 系统默认字体
    public static final Font DEFAULT_FONT = Font.getDefaultFont();
}
