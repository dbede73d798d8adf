/*
 * Animates a view rotating from -180 to 0 degrees about one chosen axis, turning around a given
 * pivot point. Each frame, a Camera builds a 3D rotation matrix that is then shifted so the pivot
 * stays in place. The Camera is created in initialize, so applyTransformation relies on the
 * framework calling initialize before the first frame. With depth fixed at zero and reverse false,
 * the z translation step adds no offset.
 */
package unnamed;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class Flip3dAnimation extends Animation {
    /**
     * Axis constants are boxed Bytes compared with equals; any other value, including null,
     * rotates about Z.
     */
    public static final Byte AXIS_X = (byte) 0;
    public static final Byte AXIS_Y = (byte) 1;
    public static final Byte AXIS_Z = (byte) 2;
    private Camera camera;
    private Byte axis;
    private final float depth;
    private final float fromDegrees;
    private final boolean reverse;
    private final float pivotX;
    private final float pivotY;
    private final float toDegrees;

    public Flip3dAnimation(float centerX, float centerY, Byte axis) {
        fromDegrees = -180.0f;
        toDegrees = 0.0f;
        pivotX = centerX;
        pivotY = centerY;
        depth = 0.0f;
        this.axis = axis;
        reverse = false;
    }

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }
    
    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear interpolation: at interpolatedTime 0.5, degrees = -180 + 180 * 0.5 = -90, so the
        // view is edge-on halfway through.
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        Matrix matrix = t.getMatrix();

        // save and restore keep each frame's translation and rotation from building up on the one
        // Camera.
        camera.save();
        if (reverse) {
            camera.translate(0.0f, 0.0f, depth * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
        }
        if (AXIS_X.equals(axis)) {
            camera.rotateX(degrees);
        } else if (AXIS_Y.equals(axis)) {
            camera.rotateY(degrees);
        } else {
            camera.rotateZ(degrees);
        }
        camera.getMatrix(matrix);
        camera.restore();

        // Moving the pivot to the origin before the rotation and back after it makes the view turn
        // around (pivotX, pivotY) rather than its top-left corner.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
    }
}
