package unnamed;

import java.util.Vector;
import java.util.regex.Pattern;

/**
 * 解码格式
 *
 */

public class ScanFormats {

  private static final Pattern COMMA_PATTERN = Pattern.compile(",");

  /**
   * The capacity is only a hint; four formats are added.
   */
  static final Vector<abe> PRODUCT_FORMATS = new Vector<abe>(5);

  static final Vector<abe> ONE_D_FORMATS;

  static final Vector<abe> QR_CODE_FORMATS = new Vector<abe>(1);

  static final Vector<abe> DATA_MATRIX_FORMATS = new Vector<abe>(1);

  static {
    PRODUCT_FORMATS.add(abe.UPC_A);
    PRODUCT_FORMATS.add(abe.UPC_E);
    PRODUCT_FORMATS.add(abe.EAN_13);
    PRODUCT_FORMATS.add(abe.EAN_8);

    // This holds the four product formats plus four more 1D formats, eight in all.
    ONE_D_FORMATS = new Vector<abe>(PRODUCT_FORMATS.size() + 4);
    ONE_D_FORMATS.addAll(PRODUCT_FORMATS);
    ONE_D_FORMATS.add(abe.CODE_39);
    ONE_D_FORMATS.add(abe.CODE_93);
    ONE_D_FORMATS.add(abe.CODE_128);
    ONE_D_FORMATS.add(abe.ITF);

    QR_CODE_FORMATS.add(abe.QR_CODE);

    DATA_MATRIX_FORMATS.add(abe.DATA_MATRIX);
  }

  private ScanFormats() {
  }
}
