// Stand-in for javacv's FFmpeg recorder (native FFmpeg, not available here). The app only declares
// fields of this type.
package com.googlecode.javacv;

public class FFmpegFrameRecorder {
}
