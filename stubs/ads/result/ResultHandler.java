// Stand-in for the ad services SDK's ResultHandler, which can't be had here: the type that
// model.AdCallback.onResult takes, with no behaviour.
package result;

public interface ResultHandler {
}
