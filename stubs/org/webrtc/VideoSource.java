// Stand-in for WebRTC's video source; WebRTC's Android library needs native code that cannot load
// here. It keeps the frames handed to it.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Built with no arguments here, while WebRTC's source wraps a native source.
 */
public class VideoSource {
   public final List<VideoFrame> frames = new ArrayList<>();

   /** Hands the frame to the source. */
   public static void deliverFrame(VideoSource source, VideoFrame frame) {
      source.frames.add(frame);
   }
}
