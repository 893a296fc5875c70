package com.rallaria.gamelet.api;

/**
 * 宽高，单位像素。
 */
class Size {
    public final int width;
    public final int height;

    Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
