package dorrarix.android.flashlight;

/**
 * One way of driving the camera LED as a torch. FlashLightFactory picks the first one the device
 * supports.
 */
public interface IFlashLight {

    /**
     * Whether this way works on the device. Some implementations probe by briefly lighting the LED.
     */
    public boolean isSupported();

    /**
     * Switches the torch to the other state.
     *
     * @return the new state, true when lit
     */
    public boolean toggle();

    public boolean isOn();
}
