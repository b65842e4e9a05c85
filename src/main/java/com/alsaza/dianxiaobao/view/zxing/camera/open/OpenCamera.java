/*
 * Holds an opened android.hardware.Camera together with its id, facing side and orientation, all
 * in final fields that only the constructor sets.
 */
package com.alsaza.dianxiaobao.view.zxing.camera.open;

import android.hardware.Camera;

public final class OpenCamera {

    private final int cameraId;
    private final Camera camera;
    private final CameraFacing facing;
    private final int orientation;

    public OpenCamera(int cameraId, Camera camera, CameraFacing facing, int orientation) {
        this.cameraId = cameraId;
        this.camera = camera;
        this.facing = facing;
        this.orientation = orientation;
    }


    public Camera getCamera() {
        return camera;
    }


    public CameraFacing getFacing() {
        return facing;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public String toString() {
        // The id appears only here, since no getter exposes it.
        return "Camera #" + cameraId + " : " + facing + ',' + orientation;
    }

}
