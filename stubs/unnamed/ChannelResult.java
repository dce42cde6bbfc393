// Stand-in for the Flutter engine's method-channel result, under the name the handler answers.
package unnamed;

public interface ChannelResult extends MethodResult {
}
