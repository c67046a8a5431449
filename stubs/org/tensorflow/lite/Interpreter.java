/*
 * Stand-in for TensorFlow Lite's org.tensorflow.lite.Interpreter (its native runtime does not load
 * here, and the trained models the app ships are missing: its .tflite assets are placeholders).
 * With no model it cannot tell the labels apart, so run gives every label of the output the same
 * probability, 1/N for N labels, N taken from the shape of the output array it is handed. Only the
 * members the project calls.
 */
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.util.Arrays;

public final class Interpreter implements AutoCloseable {
    private ByteBuffer model;

    /** model: a memory-mapped model file, or a direct buffer in native byte order holding one. */
    public Interpreter(ByteBuffer model) {
        if (model == null || !(model instanceof MappedByteBuffer
                || (model.isDirect() && model.order() == ByteOrder.nativeOrder()))) {
            throw new IllegalArgumentException("Model ByteBuffer should be either a MappedByteBuffer"
                    + " of the model file, or a direct ByteBuffer using ByteOrder.nativeOrder() which contains bytes of model content.");
        }
        this.model = model;
    }

    public void run(Object input, Object output) {
        if (model == null) {
            throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
        }
        if (input == null || output == null) {
            throw new IllegalArgumentException("Input and output must not be null.");
        }
        fill(output);
    }

    private static void fill(Object output) {
        if (output instanceof float[]) {
            float[] scores = (float[]) output;
            Arrays.fill(scores, 1f / scores.length);
        } else if (output instanceof Object[]) {
            for (Object row : (Object[]) output) {
                fill(row);
            }
        } else {
            throw new IllegalArgumentException("Output must be an array of float, got " + output.getClass().getName());
        }
    }

    @Override
    public void close() {
        model = null;
    }
}
