/*
 * Checks three things PlatformBridge does with what it was built around: it passes the handled
 * flag of the Dart side's key-event reply to a receiver, hands a video frame to a video source,
 * and answers a held value. Each test builds one bridge and asserts on what reached the held
 * object.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;

@RunWith(RobolectricTestRunner.class)
public class PlatformBridgeTest {
   @Test
   public void keyEventReplyTellsTheReceiverWhetherDartHandledTheKey() throws Exception {
      List<Boolean> told = new ArrayList<>();
      KeyEventReceiver receiver = told::add;
      // The receiver sits inside an inner bridge, and the test expects the outer bridge still to
      // reach it.
      PlatformBridge bridge = new PlatformBridge(new PlatformBridge(receiver));
      bridge.onKeyEventReply(new JSONObject().put("handled", true));
      bridge.onKeyEventReply(new JSONObject().put("other", true));
      bridge.onKeyEventReply(null);
      // The three replies give true for handled true, false when the key is absent, and false for
      // a null reply.
      assertEquals(List.of(true, false, false), told);
   }

   @Test
   public void frameReachesTheHeldVideoSource() {
      VideoSource source = new VideoSource();
      VideoFrame frame = new VideoFrame();
      new PlatformBridge(source).onFrame(frame);
      assertEquals(List.of(frame), source.frames);
   }

   @Test
   public void getValueAnswersTheHeldValue() {
      ResolvedValue value = new ResolvedValue() {
      };
      assertSame(value, new PlatformBridge(value).getValue(null));
   }
}
