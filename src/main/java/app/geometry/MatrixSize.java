/*
 * Pairs a transformation matrix with a size as one immutable holder.
 */
package app.geometry;

import android.graphics.Matrix;
import android.util.Size;

public final class MatrixSize {
    final Matrix matrix;
    final Size size;

    public MatrixSize(Matrix matrix, Size size) {
        this.matrix = matrix;
        this.size = size;
    }
}
