package sh.lilith.lilithforum;

/**
 * Width and height of an image, in pixels.
 */
public class ImageSize {
    public int width;
    public int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
