// Stand-in for WebRTC's video sink; WebRTC's Android library needs native code that cannot load here.
package org.webrtc;

public interface VideoSink {
   void onFrame(VideoFrame frame);
}
