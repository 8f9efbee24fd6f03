import org.microemu.device.j2se.J2SEDevice;

/** The host's default device, counting the vibrations the game asks of it. */
public class VibraDevice extends J2SEDevice {
    /**
     * Static, as the host makes the device itself; PointsTest reads the count.
     */
    static int vibrations;

    public boolean vibrate(int duration) {
        vibrations++;
        return true;
    }
}
