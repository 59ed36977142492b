/*
 * Normalizes integer codes, passing known codes through and replacing any other code with a fixed
 * fallback.
 */
package unnamed;

public class CodeMapper {
  // codes outside 1..13 map to 6000
  public static int normalizeCode(int code) {
    // Fallback kept when the switch matches no case.
    int ret = 6000;
    switch (code) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
        ret = code;
        break;
      default:
        break;
    }

    return ret;
  }

  /**
   * Maps identically to normalizeCode: e.g. 7 returns 7, while 0 and 14 both return 6000.
   */
  public static int normalizeCodeStrict(int code) {
    int ret = 6000;
    switch (code) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
        ret = code;
        break;
      default:
        break;
    }

    return ret;
  }

  // codes outside 2..13 map to 1
  public static int normalizeCodeDefault(int code) {
    int ret = 1;
    switch (code) {
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
        ret = code;
        break;
      default:
        break;
    }

    return ret;
  }
}
