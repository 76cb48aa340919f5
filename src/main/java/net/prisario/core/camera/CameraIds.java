package net.prisario.core.camera;

/**
 * 前置&&后置摄像头的id，由cameraController查找
 */
public class CameraIds {
    // -1 until the controller has found the camera.
    public static int backId = -1;
    public static int frontId = -1;
}
