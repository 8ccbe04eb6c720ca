/*
 * Immutable value of four ints, an aspect-ratio pair and an output width and height in pixels; it
 * is Serializable, so it can be put into an Intent extra or a Bundle.
 */
package me.mivolix.selectphoto;

import java.io.Serializable;

/**
 * Crop settings handed to the picture picker: aspect ratio and output size in pixels.
 */
public class PhotoSize implements Serializable {

    /**
     * A fixed version id keeps serialized forms readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private final int aspectX;
    private final int aspectY;
    private final int outputX;
    private final int outputY;

    public PhotoSize(int aspectX, int aspectY, int outputX, int outputY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.outputX = outputX;
        this.outputY = outputY;
    }

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }
}
