/*
 * Stand-in for Processing for Android's PVector, which no registry serves here: a 2D vector with
 * only the members this project calls.
 */
package processing.core;

public class PVector {
    public float x;
    public float y;

    public PVector(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public PVector rotate(float theta) {
        float cos = (float) Math.cos(theta);
        float sin = (float) Math.sin(theta);
        float nx = x * cos - y * sin;
        y = x * sin + y * cos;
        x = nx;
        return this;
    }

    public PVector mult(float n) {
        x *= n;
        y *= n;
        return this;
    }
}
