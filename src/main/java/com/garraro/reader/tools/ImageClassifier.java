package com.garraro.reader.tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.Pair;

import com.garraro.reader.Models.FrameModel;
import com.garraro.reader.Models.HologramModel;

import org.tensorflow.lite.Interpreter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A TensorFlow Lite image classifier over a model and its label list from the app's assets: the
 * IC check (icver: is this a real IC) and the hologram check (hologramver: hologram, partial or
 * nothing in a crop). One instance per model, kept for later calls.
 */
public class ImageClassifier {

    /** The models take 224x224 RGB input as floats scaled to [-1, 1]. */
    private static final int INPUT_SIZE = 224;
    private static final float IMAGE_MEAN = 127.5f;
    private static final float IMAGE_STD = 127.5f;

    /** Label of the icver model whose probability classifyFrame(Bitmap) answers. */
    public static final String LABEL_REAL_IC = "real_ic";
    /** Labels of the hologramver model, one per score of HologramModel. */
    public static final String LABEL_HOLOGRAM = "hologram";
    public static final String LABEL_PARTIAL = "partial";
    public static final String LABEL_NOTHING = "nothing";

    private static final Map<String, ImageClassifier> instances = new HashMap<>();

    private final Interpreter interpreter;
    private final List<String> labels;
    private final ByteBuffer input = ByteBuffer.allocateDirect(4 * INPUT_SIZE * INPUT_SIZE * 3).order(ByteOrder.nativeOrder());
    private final int[] pixels = new int[INPUT_SIZE * INPUT_SIZE];

    /** The classifier of this model, loaded on first use. Fails with IllegalStateException when an asset cannot be read. */
    public static synchronized ImageClassifier getInstance(Context context, String modelAsset, String labelsAsset) {
        String key = modelAsset + "\n" + labelsAsset;
        ImageClassifier classifier = instances.get(key);
        if (classifier == null) {
            try {
                AssetManager assets = context.getAssets();
                classifier = new ImageClassifier(new Interpreter(loadModel(assets, modelAsset)), loadLabels(assets, labelsAsset));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot load classifier " + modelAsset + " / " + labelsAsset, e);
            }
            instances.put(key, classifier);
        }
        return classifier;
    }

    private ImageClassifier(Interpreter interpreter, List<String> labels) {
        this.interpreter = interpreter;
        this.labels = labels;
    }

    /** Probability that the picture shows a real IC. */
    public float classifyFrame(Bitmap bitmap) {
        return probability(classify(bitmap), LABEL_REAL_IC);
    }

    /**
     * Hologram scores of crop cropNo (hologram location 1..6) of frame frameNo. The FrameModel holds
     * one HologramModel, numbered by the crop, with the probability of each label; second is the
     * probability of a hologram.
     */
    public Pair<FrameModel, Float> classifyFrame(Bitmap bitmap, int frameNo, int cropNo) {
        float[] scores = classify(bitmap);
        HologramModel hologram = new HologramModel();
        hologram.No = cropNo;
        hologram.Hologram = probability(scores, LABEL_HOLOGRAM);
        hologram.Partial = probability(scores, LABEL_PARTIAL);
        hologram.Nothing = probability(scores, LABEL_NOTHING);
        FrameModel frame = new FrameModel();
        frame.FrameNo = frameNo;
        frame.CropNo = cropNo;
        frame.holograms.add(hologram);
        return new Pair<>(frame, hologram.Hologram);
    }

    /** The label's probability; 0 for a label this model does not have. */
    private float probability(float[] scores, String label) {
        int index = labels.indexOf(label);
        return index < 0 ? 0f : scores[index];
    }

    /** One probability per label, in the order of the label file. */
    private synchronized float[] classify(Bitmap bitmap) {
        if (bitmap.getWidth() != INPUT_SIZE || bitmap.getHeight() != INPUT_SIZE) {
            bitmap = Bitmap.createScaledBitmap(bitmap, INPUT_SIZE, INPUT_SIZE, true);
        }
        bitmap.getPixels(pixels, 0, INPUT_SIZE, 0, 0, INPUT_SIZE, INPUT_SIZE);
        input.rewind();
        for (int pixel : pixels) {
            input.putFloat((((pixel >> 16) & 0xFF) - IMAGE_MEAN) / IMAGE_STD);
            input.putFloat((((pixel >> 8) & 0xFF) - IMAGE_MEAN) / IMAGE_STD);
            input.putFloat(((pixel & 0xFF) - IMAGE_MEAN) / IMAGE_STD);
        }
        float[][] output = new float[1][labels.size()];
        interpreter.run(input, output);
        return output[0];
    }

    /**
     * Reads the model whole into a direct buffer, which works for compressed and stored assets alike
     * (aapt compresses .tflite unless told not to, and a compressed asset cannot be memory-mapped).
     */
    private static ByteBuffer loadModel(AssetManager assets, String name) throws IOException {
        try (InputStream in = assets.open(name)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[16384];
            for (int n; (n = in.read(chunk)) > 0; ) {
                bytes.write(chunk, 0, n);
            }
            ByteBuffer model = ByteBuffer.allocateDirect(bytes.size()).order(ByteOrder.nativeOrder());
            model.put(bytes.toByteArray()).rewind();
            return model;
        }
    }

    private static List<String> loadLabels(AssetManager assets, String name) throws IOException {
        List<String> labels = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open(name), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.trim().isEmpty()) {
                    labels.add(line.trim());
                }
            }
        }
        return labels;
    }
}
