/*
 * Renders text as a PDF417 symbol in a BitMatrix. encode reads optional hints into a PDF417
 * encoder and into margin and error-correction values, which default to 30 and 2.
 * bitMatrixFromEncoder builds the module grid, turns it to match the requested orientation and
 * picks one integer scale for both axes. bitMatrixFromBitArray then copies the modules into a
 * BitMatrix with the margin on every side.
 */
package com.google.zxing.i;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.Writer;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * This object renders a PDF417 code as a {@link BitMatrix}. 
 */
public final class PDF417Writer implements Writer {

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType,?> hints) throws WriterException {
        if (format != BarcodeFormat.PDF_417) {
          throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
        }
        PDF417 encoder = new PDF417();
        // The margin is added outside the scaled symbol by bitMatrixFromBitArray and is not
        // counted when the scale is chosen.
        int margin = 30;
        int errorCorrectionLevel = 2;
        if (hints != null) {
        // Each hint value is read through toString, so it may be the typed value or its text form;
        // Boolean.valueOf yields false for any text but true, while Compaction.valueOf,
        // Integer.parseInt and Charset.forName throw on text they cannot read.
        if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
        encoder.setCompact(Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
      }
      if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
        encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
      }
      if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
        // Unlike the other hints, this one must be a Dimensions object, since it is cast rather
        // than parsed.
        Dimensions dimensions =
            (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
        encoder.setDimensions(dimensions.getMaxCols(), dimensions.getMinCols(), dimensions.getMaxRows(), dimensions.getMinRows());
      }
      if (hints.containsKey(EncodeHintType.MARGIN)) {
        margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
      }
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        errorCorrectionLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
        Charset encoding = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
        encoder.setEncoding(encoding);
      }
    }
    return bitMatrixFromEncoder(encoder, contents, errorCorrectionLevel, width, height, margin);
  }

  /**
   * Encodes the contents and scales the result to fit the requested size.
   */
  private static BitMatrix bitMatrixFromEncoder(PDF417 encoder, String contents, int errorCorrectionLevel,
        int  outputWidth, int outputHeight, int margin) throws WriterException {
    // The grid is built once here; both getScaledMatrix calls below read it from the same encoder.
    encoder.generateBarcodeLogic(contents, errorCorrectionLevel);
    // At scale 1 across and 4 down, this grid is used to measure shape and orientation, and it is
    // the result whenever no larger scale fits.
    byte[][] originalScale = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);
    boolean autoRotate = outputHeight > outputWidth;
    boolean rotated = false;
    // Rotates when the wanted orientation (portrait if outputHeight > outputWidth) differs from
    // the grid's; for example, a 100-wide, 40-tall grid with a 200x300 request is turned to 40
    // wide and 100 tall.
    if (autoRotate != (originalScale[0].length < originalScale.length)) {
      originalScale = rotateArray(originalScale);
      rotated = true;
    }
    // Measured on the possibly rotated grid; in the example above, scaleX is 200/40 = 5 and scaleY
    // is 300/100 = 3, so scale is 3. Integer division gives 0 for a request smaller than the grid.
    int scaleX = outputWidth / originalScale[0].length;
    int scaleY = outputHeight / originalScale.length;
    int scale = Math.min(scaleX, scaleY);
    // The grid is regenerated at scale across and scale * 4 down, 3 and 12 in the example, and
    // must be rotated again because it comes back in the encoder's own orientation.
    if (scale > 1) {
      byte[][] scaledMatrix =
          encoder.getBarcodeMatrix().getScaledMatrix(scale, scale * 4);
      if (rotated) {
        scaledMatrix = rotateArray(scaledMatrix);
      }
      return bitMatrixFromBitArray(scaledMatrix, margin);
    }
    return bitMatrixFromBitArray(originalScale, margin);
  }
      
    /**
    * Rotates the module array by 90 degrees.
    */
    private static byte[][] rotateArray(byte[][] input) {
        // Turns the grid clockwise: r rows of c columns become c rows of r columns, and input row
        // 0 becomes the rightmost column. It needs at least one row, with every row as long as row
        // 0.
        byte[][] rotated = new byte[input[0].length][input.length];
        for (int y = 0; y < input.length; y++) {
            for (int x = 0; x < input[0].length; x++) {
                rotated[x][input.length - y - 1] = input[y][x];
            }
        }
        return rotated;
    }
    /**
    * Copies the module rows into a bit matrix with a margin around them.
    *
    * @param input module rows, 1 marks a set module
    * @param margin border around the barcode
    */
    private static BitMatrix bitMatrixFromBitArray(byte[][] input, int margin) {
        // The margin goes on both sides of each axis; for example, a 100x40 grid with margin 30
        // gives a 160x100 matrix.
        int sizeX = input[0].length + 2 * margin;
        int sizeY = input.length + 2 * margin;

        BitMatrix output = new BitMatrix(sizeX, sizeY);
        output.clear();

        // Input rows are written in reverse order: row 0 goes to output.getHeight() - margin - 1, and each
        // following row one above it.
        for (int y = 0, yOutput = output.getHeight() - margin - 1; y < input.length; y++, yOutput--) {
            byte[] inputY = input[y];
            // Only set modules are written, so the margin and every zero module stay clear after
            // output.clear().
            for (int x = 0; x < input[0].length; x++) {
                // Zero is white in the bytematrix
                    if (inputY[x] == 1) {
                           output.set(x + margin, yOutput);
                    }
             }
        }
        return output;
    }
}
