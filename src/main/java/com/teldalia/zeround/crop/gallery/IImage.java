package com.teldalia.zeround.crop.gallery;

/**
 * One image of an IImageList.
 */
public interface IImage {
}
