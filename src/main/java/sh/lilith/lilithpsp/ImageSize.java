/*
 * Pixel width and height of a picked image, as Utils.getImageSize fills them.
 */
package sh.lilith.lilithpsp;

public class ImageSize {
    public int width;
    public int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
