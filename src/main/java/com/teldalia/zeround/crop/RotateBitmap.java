/*
 * Pairs a bitmap with a rotation angle and builds a new matrix that turns it about its centre on
 * every call.
 */
package com.teldalia.zeround.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A bitmap with a rotation in degrees, applied about the bitmap's centre.
 */
public class RotateBitmap {
    private Bitmap mBitmap;
    private int mRotation;

    public RotateBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void setRotation(int rotation) {
        // Java's % keeps the sign: 450 gives 90, -90 stays -90, and 360 gives 0, which yields the
        // identity matrix.
        mRotation = rotation % 360;
    }

    /**
     * The identity matrix when there is no rotation.
     */
    public Matrix getRotateMatrix() {
        Matrix matrix = new Matrix();
        if (mRotation != 0) {
            matrix.setRotate(mRotation, mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f);
        }
        return matrix;
    }
}
