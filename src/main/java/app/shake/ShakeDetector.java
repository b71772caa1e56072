/*
 * Watches the light sensor and reports lux readings to a ShakeListener. Readings closer than 200
 * ms to the last accepted one are dropped. Each accepted reading goes to onAxisValue, then
 * onThreshold(true) at 45 lux or below, or onThreshold(false) at 100 lux or above. start and stop
 * register and unregister the detector.
 */
package app.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {

	// 光线强度阈值
	private static final float UPPER_THRESHOLD = 100f;
	/**
	 * Readings strictly between 45 and 100 trigger no threshold callback, so a value hovering near
	 * one edge cannot flip back and forth between the two states.
	 */
	private static final float LOWER_THRESHOLD = 45.0f;


	private boolean enabled;

	private SensorManager sensorManager;
	private Sensor sensor;

	private ShakeListener listener;

	// 上次处理传感器数据的时间
	private long lastShakeTime;

	private float lowThreshold = LOWER_THRESHOLD;
	private float highThreshold = UPPER_THRESHOLD;

	public ShakeDetector(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// getDefaultSensor returns null on devices without a light sensor, and start and stop then
		// do nothing.
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		enabled=true;
	}


	public void start() {
		if (sensorManager != null && sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}


	public void setListener(ShakeListener listener) {
		this.listener = listener;
	}

	/**
	 * 停止监听
	 */
	public void stop() {
		// 一些资源的注销
		if (sensorManager != null && sensor != null) {
			// Removes this listener from every sensor it was registered for on this manager.
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (!enabled) {
			return;
		}
		// 当前时间
		long now = System.currentTimeMillis();
		// 距离上次处理的时间
		if (now - lastShakeTime < 200) {
			return;
		}

		// Updated even when no listener is set, so readings arriving in that window are lost
		// rather than queued.
		lastShakeTime = now;

		if ( listener != null) {
				float lux=event.values[0];
				listener.onAxisValue(lux);
				// With 30 lux, onThreshold(true, 30) fires. With 70 lux, only onAxisValue fires.
				// With 120 lux, onThreshold(false, 120) fires.
				if(lux<=lowThreshold){
					listener.onThreshold(true,lux);
				}else if(lux>=highThreshold){
					listener.onThreshold(false,lux);
				}
			}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface ShakeListener {
		/**
		 * closed is true for a dark reading at or below the low threshold, and false for a bright
		 * one at or above the high threshold.
		 */
		void onThreshold(boolean closed, float lux);
		void onAxisValue(float lux);
	}

}
