// Stand-ins that only runs and tests use: the vehicle, answering the app over Robolectric's Bluetooth shadows.
package vehicle;
