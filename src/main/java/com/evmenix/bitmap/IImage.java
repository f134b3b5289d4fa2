package com.evmenix.bitmap;

/**
 * Shared constants for thumbnail extraction. THUMBNAIL_MAX_NUM_PIXELS is 737280, and the mini
 * limit is 128 * 128 = 16384 pixels.
 */
public interface IImage {
    /**
     * Constant used to indicate we could apply the unconstrained aspect ratio
     * in Thumbnail extraction.
     */
    public static final int UNCONSTRAINED = -1;

    /** Target dimension of a thumbnail. */
    public static final int THUMBNAIL_TARGET_SIZE = 320;

    /** Target dimension of a mini thumbnail. */
    public static final int MINI_THUMB_TARGET_SIZE = 96;

    /** Maximum number of pixels of a thumbnail. */
    public static final int THUMBNAIL_MAX_NUM_PIXELS = 737280;

    /** Maximum number of pixels of a mini thumbnail. */
    public static final int MINI_THUMB_MAX_NUM_PIXELS = 128 * 128;

    /** Specify whether it should be ok to return the original Thumbnail. */
    public static final boolean NO_ROTATE = false;

    /** Specify if we should rotate the Thumbnail as needed. */
    public static final boolean ROTATE_AS_NEEDED = true;

    /** Specify that the native implementation is not used. */
    public static final boolean NO_NATIVE = false;

    /** Specify that the native implementation is used. */
    public static final boolean USE_NATIVE = true;
}
