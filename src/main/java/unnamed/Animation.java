/*
 * Reads a layered sprite description from a resource into two parallel lists, the layer names and
 * their SpriteSheets, which getSprite looks up by name. Every frame of a layer shares that layer's
 * single image and differs only by its region and label. When loadImages is false, the frames hold
 * null and only the regions and labels are kept.
 */
package unnamed;

import com.crazycorporation.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A .is.anim resource: named layers, each an image with labelled frame regions.
 * Layout (DataInputStream): short layers; per layer UTF name, UTF image path, short frames;
 * per frame UTF label, short x, y, width, height.
 */
public final class Animation {
    private Vector names = new Vector();
    private Vector sheets = new Vector();

    public Animation(String path, boolean wholeImage, boolean loadImages) {
        DataInputStream in = new DataInputStream(Application.instance.getClass().getResourceAsStream(path));
        try {
            int layers = in.readShort();
            for (int i = 0; i < layers; i++) {
                names.addElement(in.readUTF());
                String imagePath = in.readUTF();
                Image image = loadImages ? loadImage(imagePath) : null;
                SpriteSheet sheet = new SpriteSheet();
                int frames = in.readShort();
                sheet.frames = new Image[frames];
                sheet.regions = new Rect[frames];
                sheet.labels = new String[frames];
                sheet.wholeImage = wholeImage;
                for (int j = 0; j < frames; j++) {
                    sheet.labels[j] = in.readUTF();
                    sheet.regions[j] = new Rect(in.readShort(), in.readShort(), in.readShort(), in.readShort());
                    sheet.frames[j] = image;
                }
                sheets.addElement(sheet);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            in.close();
        } catch (IOException e) {
        }
    }

    public final SpriteSheet getSprite(String name) {
        // Vector.indexOf compares with equals, so the name must match exactly, and the first layer
        // of that name wins.
        int i = names.indexOf(name);
        return i < 0 ? null : (SpriteSheet) sheets.elementAt(i);
    }

    /**
     * Any failure, such as a missing file, gives null instead of throwing.
     */
    public static final Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }
}
