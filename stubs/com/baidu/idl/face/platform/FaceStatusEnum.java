// Stand-in for Baidu face liveness's FaceStatusEnum (not served): the outcomes the app tells apart.
package com.baidu.idl.face.platform;

public enum FaceStatusEnum {
    OK,
    Error_DetectTimeout,
    Error_LivenessTimeout,
    Error_Timeout
}
