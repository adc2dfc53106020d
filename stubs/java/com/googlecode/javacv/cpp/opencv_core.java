// Stand-in for javacv's OpenCV bindings (native OpenCV, not available here). The app only declares
// fields of the image type.
package com.googlecode.javacv.cpp;

public class opencv_core {
	public static class IplImage {
	}
}
