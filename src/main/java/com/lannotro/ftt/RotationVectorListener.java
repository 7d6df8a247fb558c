package com.lannotro.ftt;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

class RotationVectorListener
    implements SensorEventListener
{

    public void onAccuracyChanged(Sensor sensor, int i)
    {
    }

    public void onSensorChanged(SensorEvent sensorevent)
    {
        // Types 11 and 15 are Sensor.TYPE_ROTATION_VECTOR and Sensor.TYPE_GAME_ROTATION_VECTOR.
        if ((sensorevent.sensor.getType() == 11) || (sensorevent.sensor.getType() == 15))
        {
            float af1[];
            // Only the first four values go to getRotationMatrixFromVector; a 9-element array
            // receives a row-major 3x3 matrix.
            if (sensorevent.values.length > 4)
            {
                float af[] = new float[4];
                System.arraycopy(sensorevent.values, 0, af, 0, 4);
                af1 = new float[9];
                SensorManager.getRotationMatrixFromVector(af1, af);
            } else
            {
                af1 = new float[9];
                SensorManager.getRotationMatrixFromVector(af1, sensorevent.values);
            }
            FTTJNI.worldOriUpdated(af1[0], af1[1], af1[2], af1[3], af1[4], af1[5], af1[6], af1[7], af1[8]);
        }
    }
}
