// Stand-in for Vitamio's media player (a native decoder, not available here). The app only declares
// a field of this type.
package io.vov.vitamio;

public class MediaPlayer {
}
