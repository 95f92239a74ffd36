// Stand-in for the ad services SDK's ServiceApi, which can't be had here: only the types that
// model.AdCallback and model.AdSettings name, with no behaviour.
package service;

public interface ServiceApi {
    interface Client {
    }

    interface Options {
    }
}
