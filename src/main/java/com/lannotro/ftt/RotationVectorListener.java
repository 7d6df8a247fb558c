/*
 * Sensor listener that turns rotation-vector readings into a 3x3 rotation matrix and passes its
 * nine values to native code through FTTJNI.worldOriUpdated.
 */
package com.lannotro.ftt;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

class RotationVectorListener
    implements SensorEventListener
{

    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    public void onSensorChanged(SensorEvent event)
    {
        // Both the geomagnetic and the game rotation vector are accepted, so whichever sensor is
        // registered drives the same native update.
        if ((event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) || (event.sensor.getType() == Sensor.TYPE_GAME_ROTATION_VECTOR))
        {
            float rotationMatrix[];
            // Readings longer than four values are cut to their first four components before
            // conversion, so only the orientation part reaches getRotationMatrixFromVector.
            if (event.values.length > 4)
            {
                float rotationVector[] = new float[4];
                System.arraycopy(event.values, 0, rotationVector, 0, 4);
                // A nine-element array makes getRotationMatrixFromVector produce a 3x3 matrix
                // rather than a 4x4 one.
                rotationMatrix = new float[9];
                SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector);
            } else
            {
                rotationMatrix = new float[9];
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            }
            // The nine values are passed in array order, row by row, so native code receives rows
            // 0, 1 and 2 in turn.
            FTTJNI.worldOriUpdated(rotationMatrix[0], rotationMatrix[1], rotationMatrix[2], rotationMatrix[3], rotationMatrix[4], rotationMatrix[5], rotationMatrix[6], rotationMatrix[7], rotationMatrix[8]);
        }
    }
}
