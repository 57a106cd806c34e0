package event;

import com.zalnozo.britevio.domain.SensorValue;

/**
 * Carries the sensor whose channel is to be changed.
 */
public class SensorEvent {
    private final SensorValue sensorValue;

    public SensorEvent(SensorValue sensorValue) {
        this.sensorValue = sensorValue;
    }

    public SensorValue getSensorValue() {
        return sensorValue;
    }
}
