/*
 * Holds asset-relative paths for the regular, light and bold weights of one condensed font family.
 */
package meldarel.smartmeter.apputils;

public interface FontConstants {
     String FONT_REGULAR = "fonts/RobotoCondensed-Regular.ttf";
     String FONT_LIGHT = "fonts/RobotoCondensed-Light.ttf";
     String FONT_BOLD = "fonts/RobotoCondensed-Bold.ttf";
}
