/*
 * Immutable width and height pair compared by value, with toString giving the form 1920x1080.
 */
package fr.valvaren.filescanner.imaging;

public final class ImageSize {

    private final int width;
    private final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (this == obj) {
            return true;
        } else if (obj instanceof ImageSize) {
            ImageSize arg = (ImageSize) obj;
            return width == arg.width && height == arg.height;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The width's two 16-bit halves are swapped before the XOR with height, so 1080x1920 and
        // 1920x1080 hash differently. For 1920x1080 the result is 125,829,120 ^ 1080 =
        // 125,830,200.
        return ((width << 16) | (width >>> 16)) ^ height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }

}
