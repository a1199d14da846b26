package com.google.zxing.h;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.Writer;

import java.util.Map;

public final class DataMatrixWriter implements Writer {
    /**
     * @param bitMatrix zxing matrix
     * @param reqWidth desired output image width
     * @param reqHeight desired output image height
     * @return bit matrix representing provided bitmap scaled to desired size
     */
    private static BitMatrix convertByteMatrixToBitMatrix(com.google.zxing.qrcode.encoder.ByteMatrix bitMatrix, final int reqWidth, final int reqHeight) 
    {
        final int inputWidth = bitMatrix.getWidth();
        final int inputHeight = bitMatrix.getHeight();
        final int pixelsInWidth = Math.max(reqWidth, inputWidth);
        final int pixelsInHeight = Math.max(reqHeight, inputHeight);
        // When a requested side is below the input side, that ratio is 1, and so is multiple.
        // Example: an 18x18 input requested at 100x80 gives multiple min(5, 4) = 4, so the code is
        // 72x72 and centred at left 14, top 4.
        final int multiple = Math.min(pixelsInWidth / inputWidth, pixelsInHeight / inputHeight);
        
        int left = (pixelsInWidth - (inputWidth * multiple)) / 2;
        int top = (pixelsInHeight - (inputHeight * multiple)) / 2;
        BitMatrix output;
        
        // If either requested side is too small, the output keeps the input size and both offsets
        // reset to 0. With multiple 1, a nonzero offset from the other side would push modules
        // past the edge. Zero width or height also lands here.
        if (reqHeight < inputHeight || reqWidth < inputWidth) {
            output = new BitMatrix(inputWidth, inputHeight);
            left = 0;
            top = 0;
        } else {
            output = new BitMatrix(reqWidth, reqHeight);
        }
        
        output.clear();
        
         // now what we have to do is scale
        for (int inputY = 0, outputY = top; inputY < inputHeight; inputY++, outputY += multiple) {
            // Write the contents of this row of the barcode
            for (int inputX = 0, outputX = left; inputX < inputWidth; inputX++, outputX += multiple) {
                // Input module (x, y) goes to (left + x * multiple, top + y * multiple), with
                // multiple pixels per side.
                if (bitMatrix.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }
        
        return output;
    }
    
    /**
     * Interleaves edge rows and columns with the placed data. Above every block of symbolInfo.matrixHeight
     * data rows goes a row set on even x, and below it a fully set row. Left of every symbolInfo.matrixWidth
     * data columns goes a set column, and right of them a column set on even y.
     */
    private static BitMatrix encodeLowLevel(DefaultPlacement placement, SymbolInfo symbolInfo,
            int matrixWidth, int matrixHeight) {
        // matrixY and columnTick count matrix positions separately from y and x, because edge rows
        // and columns have no data position. Both must stay within the symbolInfo.getSymbolWidth() by
        // symbolInfo.getSymbolHeight() matrix.
        int matrixY = 0;

        int sizeWidth = symbolInfo.getSymbolDataWidth();
        int sizeHeight = symbolInfo.getSymbolDataHeight();

        com.google.zxing.qrcode.encoder.ByteMatrix bitMatrixWithoutQuietZone = new com.google.zxing.qrcode.encoder.ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());

        for (int y = 0; y < sizeHeight; y++) {
            // Write the contents of this row
            if (y % symbolInfo.matrixHeight == 0) {
                // Write the top edge if needed
                int columnTick = 0;
                for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
                    bitMatrixWithoutQuietZone.set(columnTick, matrixY, x % 2 == 0);
                    columnTick++;
                }
                matrixY++;
            }

            int columnTick = 0;
            for (int x = 0; x < sizeWidth; x++) {
                // Write the contents of this column
                if (x % symbolInfo.matrixWidth == 0) {
                    // Write the left edge if needed
                    bitMatrixWithoutQuietZone.set(columnTick, matrixY, true);
                    columnTick++;
                }
                bitMatrixWithoutQuietZone.set(columnTick, matrixY, placement
                        .getBit(x, y));
                columnTick++;

                // Write the right edge if needed
                if (x % symbolInfo.matrixWidth == symbolInfo.matrixWidth - 1) {
                    bitMatrixWithoutQuietZone.set(columnTick, matrixY,
                            y % 2 == 0);
                    columnTick++;
                }
            }
            matrixY++;

            // Write the bottom edge if needed
            if (y % symbolInfo.matrixHeight == symbolInfo.matrixHeight - 1) {
                int columnTick2 = 0;
                for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
                    bitMatrixWithoutQuietZone.set(columnTick2, matrixY, true);
                    columnTick2++;
                }
                matrixY++;
            }
        }

        // Scaling comes after the edge pass, so edge modules grow along with the data modules.
        return convertByteMatrixToBitMatrix(bitMatrixWithoutQuietZone, matrixWidth, matrixHeight);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
        return encode(contents, format, width, height, null);
    }

    /**
     * Empty contents, another format and negative sizes are rejected before any encoding. Zero
     * sizes pass and yield an unscaled symbol.
     */
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format,
            int width, int height, Map<EncodeHintType,?> hints) {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
        }

        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions can't be negative: " + width + 'x' + height);
        }

        SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
        
        com.google.zxing.Dimension minSize = null;
        com.google.zxing.Dimension maxSize = null;
        
        if (hints != null) {
            // A hint value of the wrong type under these keys fails the cast with
            // ClassCastException.
            SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
            if (requestedShape != null) {
                shape = requestedShape;
            }
            
            minSize = (com.google.zxing.Dimension) hints.get(EncodeHintType.MIN_SIZE);
            if (minSize == null) {
                minSize = null;
            }
            
            maxSize = (com.google.zxing.Dimension) hints.get(EncodeHintType.MAX_SIZE);
            if (maxSize == null) {
               maxSize = null;
            }
        }

        String encoded = HighLevelEncoder.encodeHighLevel(contents, shape, minSize, maxSize);
        boolean autosize = true;

        // Uses the same shape, minSize and maxSize given to HighLevelEncoder.encodeHighLevel, so the symbol choice matches
        // the encoding; sizing follows encoded.length().
        SymbolInfo symbolInfo = SymbolInfo.lookup(encoded.length(), shape, minSize, maxSize, autosize);

        String codewords = ErrorCorrection.encodeECC200(encoded, symbolInfo);

        // Sized by symbolInfo.getSymbolDataWidth() and getSymbolDataHeight(), the same bounds
        // encodeLowLevel loops over as sizeWidth and sizeHeight.
        DefaultPlacement placement = new DefaultPlacement(codewords, symbolInfo.getSymbolDataWidth(),
                symbolInfo.getSymbolDataHeight());
        // Runs before encodeLowLevel reads modules back through placement.getBit(x, y).
        placement.place();

        return encodeLowLevel(placement, symbolInfo, width, height);
    }
}
