/*
 * Blurs a bitmap with a two-pass stack blur. The first pass slides a 51-sample window along each
 * row and writes per-channel results into reds, greens and blues. The second pass slides the same
 * window down each column of those arrays and writes back into pixels, so the row pass must finish
 * first. Sample weights rise from 1 at the window edges to 26 at the center and are kept as
 * running sums. The bitmap must be mutable for setPixels.
 */
package com.galbetix.photoanimation.photovideomaker.Utill;

import android.graphics.Bitmap;

public final class StackBlur {

    // Stack blur with a fixed radius of 25, applied in place to the given bitmap.
    public static Bitmap blur(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Four int arrays of this length are allocated; a 1080x1920 image has 2,073,600 pixels,
        // about 8 MB per array.
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int widthMax = width - 1;
        int heightMax = height - 1;
        int[] reds = new int[pixelCount];
        int[] greens = new int[pixelCount];
        int[] blues = new int[pixelCount];
        // Caches clamped source offsets, filled on the first row or first column and reused for
        // all the rest.
        int[] offsets = new int[Math.max(width, height)];
        // lookup table dividing weighted sums by (radius + 1)^2
        int[] divideTable = new int[173056];
        // 676 is the sum of the window weights, 26 + 2*(1+...+25), so the largest weighted sum is
        // 255*676 = 172380, which fits within the 256*676 = 173056 entries.
        for (int i = 0; i < 173056; i++) {
            divideTable[i] = i / 676;
        }
        // Circular buffer holding the RGB of the 51 samples currently in the window.
        int[][] stack = new int[51][3];
        int index = 0;
        int rowOffset = 0;
        for (int y = 0; y < height; y++) {
            int sumR = 0;
            int sumG = 0;
            int sumB = 0;
            int outR = 0;
            int outG = 0;
            int outB = 0;
            int inR = 0;
            int inG = 0;
            int inB = 0;
            // Primes the window at the start of the row. Positions outside the row repeat its edge
            // pixel, and weights run from 1 at k = -25 to 26 at k = 0. The out sums cover the left
            // half and the center, and the in sums cover the right half.
            for (int k = -25; k <= 25; k++) {
                int pixel = pixels[Math.min(widthMax, Math.max(k, 0)) + index];
                int[] entry = stack[k + 25];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                int weight = 26 - Math.abs(k);
                sumR += entry[0] * weight;
                sumG += entry[1] * weight;
                sumB += entry[2] * weight;
                if (k > 0) {
                    inR += entry[0];
                    inG += entry[1];
                    inB += entry[2];
                } else {
                    outR += entry[0];
                    outG += entry[1];
                    outB += entry[2];
                }
            }
            int stackPointer = 25;
            // Each step stores the current average and then slides the window. Subtracting the out
            // sums lowers every left-half weight by one, and the oldest sample leaves. The
            // entering sample takes the freed slot and every right-half weight rises. The new
            // center then moves from the in sums to the out sums.
            for (int x = 0; x < width; x++) {
                reds[index] = divideTable[sumR];
                greens[index] = divideTable[sumG];
                blues[index] = divideTable[sumB];
                int newSumR = sumR - outR;
                int newSumG = sumG - outG;
                int newSumB = sumB - outB;
                // With stackPointer at 25 this is slot 0, the oldest sample; adding 51 keeps the
                // index non-negative before the modulo.
                int[] entry = stack[(stackPointer - 25 + 51) % 51];
                int newOutR = outR - entry[0];
                int newOutG = outG - entry[1];
                int newOutB = outB - entry[2];
                if (y == 0) {
                    // x + 26 is the column entering the window, clamped so that near the right
                    // edge the last column repeats.
                    offsets[x] = Math.min(x + 25 + 1, widthMax);
                }
                int pixel = pixels[offsets[x] + rowOffset];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                int newInR = inR + entry[0];
                int newInG = inG + entry[1];
                int newInB = inB + entry[2];
                sumR = newSumR + newInR;
                sumG = newSumG + newInG;
                sumB = newSumB + newInB;
                stackPointer++;
                stackPointer %= 51;
                int[] next = stack[stackPointer % 51];
                outR = newOutR + next[0];
                outG = newOutG + next[1];
                outB = newOutB + next[2];
                inR = newInR - next[0];
                inG = newInG - next[1];
                inB = newInB - next[2];
                index++;
            }
            rowOffset += width;
        }
        for (int x = 0; x < width; x++) {
            // rowStart begins 25 rows above the top, and Math.max clamps those reads to row 0. It
            // stops advancing once k reaches heightMax, so in an image 10 rows high, reads below
            // the bottom repeat row 9.
            int rowStart = width * -25;
            int sumR = 0;
            int sumG = 0;
            int sumB = 0;
            int outR = 0;
            int outG = 0;
            int outB = 0;
            int inR = 0;
            int inG = 0;
            int inB = 0;
            for (int k = -25; k <= 25; k++) {
                int position = Math.max(0, rowStart) + x;
                int[] entry = stack[k + 25];
                entry[0] = reds[position];
                entry[1] = greens[position];
                entry[2] = blues[position];
                int weight = 26 - Math.abs(k);
                sumR += reds[position] * weight;
                sumG += greens[position] * weight;
                sumB += blues[position] * weight;
                if (k > 0) {
                    inR += entry[0];
                    inG += entry[1];
                    inB += entry[2];
                } else {
                    outR += entry[0];
                    outG += entry[1];
                    outB += entry[2];
                }
                if (k < heightMax) {
                    rowStart += width;
                }
            }
            int pixelIndex = x;
            int stackPointer = 25;
            for (int y = 0; y < height; y++) {
                // Keeps the pixel's original alpha byte and replaces red, green and blue with the
                // column averages.
                pixels[pixelIndex] = pixels[pixelIndex] & ~0xffffff | divideTable[sumR] << 16 | divideTable[sumG] << 8 | divideTable[sumB];
                int newSumR = sumR - outR;
                int newSumG = sumG - outG;
                int newSumB = sumB - outB;
                int[] entry = stack[(stackPointer - 25 + 51) % 51];
                int newOutR = outR - entry[0];
                int newOutG = outG - entry[1];
                int newOutB = outB - entry[2];
                if (x == 0) {
                    // Row offset of the sample entering the window: y + 26, clamped to the last
                    // row, computed on the first column and reused.
                    offsets[y] = Math.min(y + 26, heightMax) * width;
                }
                int source = offsets[y] + x;
                entry[0] = reds[source];
                entry[1] = greens[source];
                entry[2] = blues[source];
                int newInR = inR + entry[0];
                int newInG = inG + entry[1];
                int newInB = inB + entry[2];
                sumR = newSumR + newInR;
                sumG = newSumG + newInG;
                sumB = newSumB + newInB;
                stackPointer++;
                stackPointer %= 51;
                int[] next = stack[stackPointer];
                outR = newOutR + next[0];
                outG = newOutG + next[1];
                outB = newOutB + next[2];
                inR = newInR - next[0];
                inG = newInG - next[1];
                inB = newInB - next[2];
                pixelIndex += width;
            }
        }
        // Copies the blurred pixels back into the input bitmap, which is the object returned.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
