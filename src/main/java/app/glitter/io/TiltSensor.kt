package app.glitter.io

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock
import app.anr.TaskMonitor
import app.session.AppState
import common.SingletonHolder

/** Device orientation detection using the gyroscope or the accelerometer */
class TiltSensor private constructor(context: Context) : ContextWrapper(context),
        SensorEventListener {

    companion object : SingletonHolder<TiltSensor, Context>(::TiltSensor)

    enum class State { MOVEMENT, STILL, NOT_AVAILABLE }

    /** Whether the device has an accelerometer or a gyroscope */
    private var available = false

    /** Whether a hardware sensor has been initialized */
    private var sensorReady = false

    /** Whether the sensor is being updated */
    var started = false

    /** Whether the sensor is registered */
    private var registered = false

    /** Uptime of the last tracking request */
    private var lastUpdateTime = 0L

    /** Time until which filters must be initialized */
    private var calibrateUntil = 0L

    /** Next calibration phase (0 resets the filters, 1 applies them) */
    private var calibrationStep = 0

    /** Minimum time before re-initializing the sensor */
    private var nextRetryTime = 0L

    /** Runs sensor manager calls with a timeout */
    private val timeoutRunner = TaskMonitor()

    /** Filtered tilt values on both axes */
    private val tiltValues = FloatArray(2)

    /** Filter values for sensor calibration */
    private var lowPassValues = FloatArray(2)
    private var highPassValues = FloatArray(2)
    private var rawValues = FloatArray(2)
    private var smoothValues = FloatArray(2)

    /** Integrated device roll */
    var roll = 0f

    var pitch = 0f

    /** Sensor state */
    var state = State.NOT_AVAILABLE
        private set

    /** Whether the device has a gyroscope */
    private var hasGyroscope = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)

    /** Whether the device has an accelerometer */
    private var hasAccelerometer = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)

    private lateinit var sensorManager: SensorManager
    private lateinit var sensor: Sensor

    /** Lowpass filter smoothing factors */
    private var lowPassAlpha = 0f
    private var secondLowPassAlpha = 0f

    /** Weight of the second axis in the combined tilt */
    private var pitchWeight = 0f

    init {
        // available depends only on declared hardware features; state becomes STILL only if the
        // sensor service is obtained.
        available = hasGyroscope || hasAccelerometer

        if (available) {
            try {
                sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
                state = State.STILL
            }
            catch (e: Exception) {
                available = false
                state = State.NOT_AVAILABLE
            }

            if (hasGyroscope)
                // Falls back to the accelerometer only if no default gyroscope can be obtained;
                // the fallback's own failure is ignored.
                initSensor(Sensor.TYPE_GYROSCOPE) { initSensor(Sensor.TYPE_ACCELEROMETER, { }) }

            else if (hasAccelerometer)
                initSensor(Sensor.TYPE_ACCELEROMETER, { })
        }
    }

    /**
     * Starts tracking if needed and updates the sensor state
     */
    private fun updateState() {
        // started is cleared by the frame owner after each frame, so this block runs once a frame.
        if (!started && available) {
            startTracking()
            // A tilt magnitude above 0.1 on either axis counts as movement; integrate only
            // accumulates roll and pitch while in MOVEMENT.
            state = if (Math.abs(tiltValues[0]) > 0.1f || Math.abs(tiltValues[1]) > 0.1f)
                State.MOVEMENT
            else State.STILL
        }
    }

    /**
     * Initializes the given hardware sensor, calling onError on failure
     */
    private fun initSensor(sensorType: Int, onError: () -> Unit) {
        try {
            // getDefaultSensor may return null; the !! turns that into an exception, so a missing
            // sensor takes the same path as any other failure.
            sensor = sensorManager.getDefaultSensor(sensorType)!!
            sensorReady = true

            when (sensorType) {
                Sensor.TYPE_GYROSCOPE -> {
                    lowPassAlpha = 0.99f
                    pitchWeight = 0.9f
                }
                Sensor.TYPE_ACCELEROMETER -> {
                    lowPassAlpha = 0.9f
                    secondLowPassAlpha = 0.9f
                    pitchWeight = 3f
                }
            }
        }
        catch (ignored: Exception) {
            when (sensorType) {
                // Clearing the capability flag keeps later retries and the axis mapping from
                // choosing this sensor type again.
                Sensor.TYPE_GYROSCOPE -> hasGyroscope = false
                Sensor.TYPE_ACCELEROMETER -> hasAccelerometer = false
            }
            sensorReady = false
            onError()
        }
    }

    /**
     * Filters the raw sensor values
     */
    private fun filterTilt() {
        // Step 0 zeroes every filter and opens a one-second window (calibrateUntil); only step 1
        // runs the real filters. Resetting calibrationStep to 0 makes the next call restart from
        // this reset.
        when (calibrationStep) {
            0 -> {
                calibrateUntil = SystemClock.uptimeMillis() + 1000

                for (i in tiltValues.indices)
                    tiltValues[i] = 0f
                        .also { lowPassValues[i] = it    }
                        .also { rawValues[i] = it        }
                        .also { highPassValues[i] = it   }

                ++calibrationStep
            }

            1 -> {
                if (hasGyroscope) {
                    for (i in tiltValues.indices) {
                        // Gyroscope path: tilt is the raw rate minus its slow low-pass average, so
                        // a steady drift or bias decays toward zero. With alpha 0.99, a constant
                        // raw value of 1 first gives tilt 0.99.
                        lowPassValues[i] = lowPassAlpha * lowPassValues[i] + (1 - lowPassAlpha) * rawValues[i]
                        tiltValues[i] = rawValues[i] - lowPassValues[i]
                    }
                }

                else if (hasAccelerometer) {
                    for (i in tiltValues.indices) {
                        // Thresholding
                        if (rawValues[i] > 1.6f)
                            rawValues[i] = 1.6f

                        if (rawValues[i] < -1.6f)
                            rawValues[i] = -1.6f

                        // High-pass filter
                        smoothValues[i] = lowPassAlpha * smoothValues[i] + (1 - lowPassAlpha) * rawValues[i]
                        highPassValues[i] = rawValues[i] - smoothValues[i]

                        // Low-pass filter
                        lowPassValues[i] = secondLowPassAlpha * lowPassValues[i] + (1 - secondLowPassAlpha) * highPassValues[i]
                        tiltValues[i] = highPassValues[i] - lowPassValues[i]
                    }
                }
            }
        }
    }

    /**
     * Unregisters sensor callbacks
     */
    private fun unregisterSensor() {
        if (sensorReady && registered) {
            timeoutRunner.monitor("sensorManager.unregisterListener", 4500) {
                sensorManager.unregisterListener(this, sensor)
            }
                // Set even if the monitored unregister call did not finish, so a later
                // registration starts again with a filter reset.
                calibrationStep = 0
                registered = false
        }
    }

    /**
     * Registers sensor callbacks and filters the values
     */
    private fun startTracking() {
        val currentTime = SystemClock.uptimeMillis()
        lastUpdateTime = currentTime

        if (sensorReady) {
            if (!registered) {
                timeoutRunner.monitor("sensorManager.registerListener", 4500) {
                    sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)
                }
                // Marked registered once the monitored call returns, whatever the registration
                // itself returned.
                registered = true
            }
            filterTilt()
        } else if (currentTime > nextRetryTime) {
            if (hasGyroscope)
                initSensor(Sensor.TYPE_GYROSCOPE) { initSensor(Sensor.TYPE_ACCELEROMETER, { }) }
            else if (hasAccelerometer)
                initSensor(Sensor.TYPE_ACCELEROMETER, { })

            // Failed initialization is retried at most once every two seconds, counted from this
            // request.
            nextRetryTime = lastUpdateTime + 2000
        }
        started = true
    }

    /**
     * Integrates the tilt into roll and pitch, clamped to the given limits
     */
    fun integrate(dt: Float, rollLimit: Float, pitchLimit: Float) {
        updateState()

        if (state == State.MOVEMENT) {
            if (hasGyroscope) {
                // Gyroscope axes are swapped relative to the accelerometer branch, so roll follows
                // axis 1 there and axis 0 here.
                roll -= tiltValues[1] * dt
                pitch += tiltValues[0] * dt
            }
            else if (hasAccelerometer) {
                roll -= tiltValues[0] * dt
                pitch += tiltValues[1] * dt
            }

            // Clamping after every step keeps roll and pitch within the caller's limits no matter
            // how large dt or the tilt is.
            roll = roll.coerceIn(-rollLimit, rollLimit)
            pitch = pitch.coerceIn(-pitchLimit, pitchLimit)
        }
    }

    /**
     * Returns the combined roll and pitch values
     */
    fun getCombinedTilt(): Float {
        updateState()
        // The second axis weight depends on the sensor: 0.9 for the gyroscope, 3 for the
        // accelerometer. For example tilt (0.2, 0.1) with the accelerometer gives 0.2 + 0.3 = 0.5.
        return (tiltValues[0] + tiltValues[1] * pitchWeight)
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    override fun onSensorChanged(event: SensorEvent) {
        // Stop listening when tracking hasn't been requested for a while
        if (SystemClock.uptimeMillis() > lastUpdateTime + 3000)
            unregisterSensor()

        if (hasGyroscope) {
            if (event.sensor.type == Sensor.TYPE_GYROSCOPE) {
                // The orientation value picks the axis mapping and signs for each of four values; any other
                // value leaves rawValues unchanged from the previous event.
                when (AppState.getDisplayOrientation()) {
                    0b0001 -> {
                        rawValues[0] = -event.values[1]
                        rawValues[1] = event.values[0]
                    }

                    0b0010 -> {
                        rawValues[0] = event.values[1]
                        rawValues[1] = -event.values[0]
                    }

                    0b0011 -> {
                        rawValues[0] = event.values[0]
                        rawValues[1] = event.values[1]
                    }

                    0b0100 -> {
                        rawValues[0] = -event.values[0]
                        rawValues[1] = -event.values[1]
                    }
                }
            }
        }
        else if (hasAccelerometer) {
            if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                // Accelerometer signs differ from the gyroscope mapping for the same flag, so each
                // sensor's values move roll and pitch the same way.
                when (AppState.getDisplayOrientation()) {
                    0b0001 -> {
                        rawValues[0] = event.values[1]
                        rawValues[1] = event.values[0]
                    }

                    0b0010 -> {
                        rawValues[0] = -event.values[1]
                        rawValues[1] = -event.values[0]
                    }

                    0b0011 -> {
                        rawValues[0] = -event.values[0]
                        rawValues[1] = event.values[1]
                    }

                    0b0100 -> {
                        rawValues[0] = event.values[0]
                        rawValues[1] = -event.values[1]
                    }
                }
            }
        }
    }
}
