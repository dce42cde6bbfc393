// Stand-in for WebRTC's video frame; WebRTC's Android library needs native code that cannot load here.
package org.webrtc;

/**
 * Empty here, while WebRTC's frame holds a buffer, rotation and timestamp.
 */
public class VideoFrame {
}
