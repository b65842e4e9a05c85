/*
 * Names the side of the device a camera faces: back or front.
 */
package com.alsaza.dianxiaobao.view.zxing.camera.open;

public enum CameraFacing {

    BACK,

    FRONT

}
