package com.velberia.dogether.customLibraries.gpuFilter;

/**
 * Clockwise quarter turns of a filtered image.
 */
public enum Rotation {
    NORMAL(0),
    ROTATION_90(90),
    ROTATION_180(180),
    ROTATION_270(270);

    final int degrees;

    Rotation(int degrees) {
        this.degrees = degrees;
    }
}
