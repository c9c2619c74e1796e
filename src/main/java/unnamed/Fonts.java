/*
 * Builds the main and title bitmap fonts from one shared animation sheet.
 */
package unnamed;

public final class Fonts {
    private static Animation sheet = new Animation("/fonts.is.anim", false, true);
    public static BitmapFont main = new BitmapFont(sheet, "main");
    public static BitmapFont title = new BitmapFont(sheet, "title");
}
