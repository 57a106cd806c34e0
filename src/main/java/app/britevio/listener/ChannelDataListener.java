/*
 * Declares paired callbacks for each spring, air and load-cell setup: an onReceiveString method
 * delivering text and an onReceiveChannel method delivering an int i with values. Implementers get
 * data only through these void calls.
 */
package app.britevio.listener;

public interface ChannelDataListener {
    void onReceiveStringSpringTandem(String[] text);

    void onReceiveStringSpringSingle(String[] text);

    void onReceiveStringSpringSingle2Stage(String[] text);

    /**
     * Unlike the spring and load-cell variants, the three air setups receive one String rather
     * than an array.
     */
    void onReceiveStringAir4Bags(String text);

    void onReceiveStringAirSpring(String text);

    void onReceiveStringAirPushAxle(String text);

    void onReceiveStringLoadCell6Trailer(String[] text);

    void onReceiveStringLoadCell6Tractor(String[] text);

    void onReceiveStringLoadCell4Trailer(String[] text);

    void onReceiveStringLoadCell4Tractor(String[] text);

    void onReceiveChannelSpringTandem(int i, int[] values);

    void onReceiveChannelSpringSingle(int i, int[] values);

    void onReceiveChannelSpringSingle2Stage(int i, int[] values);

    /**
     * The air channel callbacks take a single int isPressureValid instead of an int array.
     */
    void onReceiveChannelAirSpring(int i, int isPressureValid);

    void onReceiveChannelAirPushAxle(int i, int isPressureValid);

    void onReceiveChannelAir4Bags(int i, int isPressureValid);

    void onReceiveChannelLoadCell6Trailer(int i, int[] values);

    void onReceiveChannelLoadCell6Tractor(int i, int[] values);

    void onReceiveChannelLoadCell4Trailer(int i, int[] values);

    void onReceiveChannelLoadCell4Tractor(int i, int[] values);
}
