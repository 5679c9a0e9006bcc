/*
 * Turns a view through a full 3D rotation using a Camera, which converts each interpolated time
 * into a rotation matrix. Android calls initialize before the first frame, and that call fills the
 * center fields; until then they are zero and the pivot sits at the top-left corner.
 */
package com.free.vpn.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that spins the view one full turn about its X axis (rotationAxis 0)
 * or its Y axis (any other value), forward or backward, around the view's center.
 */
public class FlipAnimation extends Animation {
    int centerX;
    int centerY;
    Camera camera = new Camera();
    public int rotationAxis = 1;
    public boolean forward = true;

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        final Matrix matrix = t.getMatrix();
        camera.save();
        if(rotationAxis == 0){
            if(forward){
                camera.rotateX(interpolatedTime * 360);
            }else{
                // Backward runs from 360 down to 0, so at time 0.25 the angle is 270 rather than
                // 90.
                camera.rotateX(360 - interpolatedTime * 360);
            }
        }else {
            if(forward){
                camera.rotateY(interpolatedTime * 360);
            }else{
                camera.rotateY(360 - interpolatedTime * 360);
            }
        }

        camera.getMatrix(matrix);
        // Shifting the center to the origin before the rotation and back after it makes the turn
        // pivot on the view's center, which is (100, 50) for a 200x100 view.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        camera.restore();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.centerX = width/2;
        this.centerY = height/2;
    }
}
