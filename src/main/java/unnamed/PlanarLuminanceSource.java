/*
 * Shows ZXing a crop window (left, top, width, height) of a larger row-major buffer with one
 * luminance byte per pixel. Rows are located by offset arithmetic into that buffer. getMatrix
 * hands back the buffer itself when the window covers it all. The same window can be rendered as
 * an opaque greyscale Bitmap.
 */
package unnamed;

import com.google.zxing.LuminanceSource;

import android.graphics.Bitmap;

/**
 * 平面明亮度原型
 *
 */

public final class PlanarLuminanceSource extends LuminanceSource {
  private final byte[] data;
  private final int dataWidth;
  private final int dataHeight;
  private final int left;
  private final int top;
  
  public PlanarLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top, int width, int height) {
    super(width, height);
    this.data = yuvData;
    this.dataWidth = dataWidth;
    this.dataHeight = dataHeight;
    this.left = left;
    this.top = top;
  }

  @Override
  public byte[] getRow(int y, byte[] row) {
    if (y < 0 || y >= getHeight()) {
      throw new IllegalArgumentException("Requested row is outside the image: " + y);
    }
    int width = getWidth();
    if (row == null || row.length < width) {
      row = new byte[width];
    }
    // With dataWidth 640, top 10, left 20 and y 0, the row starts at 10*640+20 = 6420.
    int offset = (y + top) * dataWidth + left;
    System.arraycopy(data, offset, row, 0, width);
    return row;
  }

  @Override
  public byte[] getMatrix() {
    int width = getWidth();
    int height = getHeight();
    
    // In this case the source's own array is returned, not a copy, so changes by the caller reach
    // the source.
    if (width == dataWidth && height == dataHeight) {
      return data;
    }

    int area = width * height;
    byte[] matrix = new byte[area];
    int inputOffset = top * dataWidth + left;


    // Full-width windows have rows that lie back to back in the buffer, so one copy of
    // width*height bytes starting at row top is enough.
    if (width == dataWidth) {
      System.arraycopy(data, inputOffset, matrix, 0, area);
      return matrix;
    }
    byte[] rawData = data;
    for (int y = 0; y < height; y++) {
      int outputOffset = y * width;
      System.arraycopy(rawData, inputOffset, matrix, outputOffset, width);
      inputOffset += dataWidth;
    }
    return matrix;
  }

  public Bitmap renderCroppedGreyscaleBitmap() {
    
    int width = getWidth();
    int height = getHeight();

    int[] pixels = new int[width * height];
    byte[] rawData = data;
    int offset = top * dataWidth + left;

    for (int y = 0; y < height; y++) {
      int outputOffset = y * width;
      for (int x = 0; x < width; x++) {
        // Masking turns the signed byte into 0..255, so bright pixels are not read as negative.
        int grey = rawData[offset + x] & 0xff;
        // Multiplying by 0x010101 repeats the grey level in red, green and blue with full alpha.
        // For example, grey 0x80 becomes 0xFF808080.
        pixels[outputOffset + x] = (0xFF000000 | (grey * 0x00010101));
      }
      offset += dataWidth;
    }

    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    return bitmap;
  }

}
