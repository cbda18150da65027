// Stand-in for the phone's vibrator and backlight (the phone maker's DeviceControl): there is no
// device here, so startVibra only prints a line and setLights does nothing.
package com.nokia.mid.ui;

public final class DeviceControl {

    public static void startVibra(int frequency, long duration) {
        System.out.println("vibra " + frequency + " " + duration);
    }

    public static void setLights(int num, int level) {
    }
}
