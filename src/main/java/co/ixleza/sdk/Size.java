/*
 * Width and height pair with value equality: two sizes are equal exactly when both dimensions
 * match, and hashCode agrees with that. No method changes the fields after construction.
 */
package co.ixleza.sdk;

public final class Size {
    private int width;
    private int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getHeight() {
        return height;
    }

    public final int getWidth() {
        return width;
    }

    @Override
    public boolean equals(Object other) {
        // The identity check comes first, so comparing a Size with itself skips the field reads;
        // null or any non-Size falls through to false.
        if (this != other) {
            if (other instanceof Size) {
                Size size = (Size)other;
                if (this.width == size.width) {
                    if (this.height == size.height) {
                        return true;
                    }
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Combines the fields as 31 * width + height; for width 2 and height 3 that gives 62 + 3 =
        // 65.
        int result = Integer.hashCode(this.width) * 31;
        return result + Integer.hashCode(this.height);
    }

    @Override
    public String toString() {
        return "Size(width=" + this.width + ", height=" + this.height + ")";
    }
}
