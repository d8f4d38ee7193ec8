/*
 * Holds constant integer tables, each a byte sequence written as ints, and turns a table into a
 * string. It narrows each entry to a byte, decrypts the bytes with StringCipher under the key from
 * StringCipher.getKey(), and builds a String from the result. The lettered blocks and the named
 * tables are independent arrays, and decodeString works on any of them without keeping state, so
 * calls can come in any order.
 */
package com.tencent.turing;

public class EncodedDataTables {

  /**
   * Every entry in these blocks lies within -128..127, so the cast in decodeString keeps each
   * value as written. Being final fixes only the array reference: any caller can still change the
   * entries, which would change what decodeString returns.
   */
  public static final int[] ENCODED_BLOCK_A = {-62, 108, 7, 50, -59, 51, 1, -2, -92, -67, -21, 35, 81, -114, -103,
      -96, -51, -96, 93, 126, -114, -92, 117, 122};
  public static final int[] ENCODED_BLOCK_B = {-120, -35, -1, 14, -73, -52, 116, 126, -42, 17, -122, 63, -52, 124, -105,
      77, 77, 76, -3, 61};
  public static final int[] ENCODED_BLOCK_C = {-66, 124, 22, 21, -107, 70, -117, 41, 108, 120, -1, 84, 43, 82, 80, 81,
      -93, 120, 75, 92, 41, -41, 19, 93};
  public static final int[] ENCODED_BLOCK_D = {86, 0, -35, -93, 111, -64, 34, 76, 122, -34, -13, -11, -50, 104, -110,
      101, 89, 19, -34, -13, -29, -126, 117, -71, -106, 48, -97, -109, 62, -85, -40, -79};
  public static final int[] ENCODED_BLOCK_E = {-27, -6, -108, -98, -69, -29, -113, -71, 111, 14, 73, -67, 120, -49, 67,
      96, 48, -78, 119, -74, -7, -25, 120, -55, 45, 64, 123, -118};
  public static final int[] ENCODED_BLOCK_F = {-116, -117, 11, -78, 56, 34, 64, 101, -75, 33, -32, 98, -110, -115, 27,
      -66, -81, -17, 93, 110, 82, -70, -86, 94};
  public static final int[] ENCODED_BLOCK_G = {-42, 52, 11, -32, -37, -4, 120, -49, -122, -73, -39, -46, -24, 60, -1,
      -113, -74, -43, -19, -34, -2, -19, 104, 72};
  public static final int[] ENCODED_BLOCK_H = {29, 51, -121, -61, -80, -65, -45, -91, 119, 69, 82, 39, 111, -8, -9,
      -56, -120, 92, -103, -102, 123, -55, -42, -22};
  public static final int[] ENCODED_BLOCK_R = {56, 41, 88, 114, -51, 71, -109, -21, 12, 116, -78, -103, -47, 55, 41,
      -4, -15, 29, 58, 50};
  public static final int[] ENCODED_BLOCK_S = {-107, -4, -45, 48, 47, 115, 124, 118, -75, 0, -111, 51, -69, 48, -106,
      -99, 95, -40, -108, -37, -72, 72, -128, 72, 14, -97, -34, -41};
  public static final int[] ENCODED_BLOCK_U = {45, -16, -94, 116, -114, -46, 8, 26, -81, 12, 75, 124, -13, -11, -77,
      90, 84, 119, -122, -124};
  public static final int[] ENCODED_BLOCK_L = {126, 63, 60, -17, 120, 104, 114, 101, 6, -26, -19, 42, -43, -45, -68,
      -71, -19, 89, -24, 11, 87, 34, 89, 16, -16, -112, -23, 112, 101, -31, -72, -21, 46, 3, 81, -102, 114, 122, -72,
      57, -117, 19, -110, 102, 122, -3, 56, 42, -2, -27, -48, 22, -102, 72, 110, 109, -27, 11, 61, -122};
  public static final int[] ENCODED_BLOCK_W = {-51, -94, -14, -17, 97, 79, -46, -108, 38, 18, -39, -66};
  public static final int[] ENCODED_BLOCK_N = {0, -8, 12, -94, -37, 45, 68, -128, 99, 111, -22, -77};
  public static final int[] ENCODED_BLOCK_AA = {-93, -36, 72, 74, -12, -126, 6, 31, 76, 90, -99, 80, 122, -59, 21, 30,
      108, 41, -19, -83, 91, -43, -24, -42, -85, 91, -98, -46};
  public static final int[] ENCODED_BLOCK_BA = {65, 88, -27, -30, 8, 24, 16, -86, 103, -12, -13, -90};
  public static final int[] ENCODED_BLOCK_CA = {-48, 46, 2, 5, 58, -94, -96, 3, 64, -32, 4, -37, 5, 52, 44, 102, -120,
      -27, -13, -128, 57, 98, 45, -118, -125, 91, 51, 120, 12, 13, -63, -78};
  public static final int[] ENCODED_BLOCK_RR = {59, 48, 94, -71, 58, 110, -30, 38, 91, 83, 36, 35, 33, 97, -72, 2, 50,
      -4, 10, -86};
  public static final int[] ENCODED_BLOCK_DA = {-19, -53, 0, -101, -9, -76, -9, -123, -1, -57, -15, -92, -45, -50, 72,
      43, 58, -54, -18, 36};
  public static final int[] ENCODED_BLOCK_EA = {-20, 56, -28, -14, -78, -97, -6, -23, 115, 102, -105, -46, -20, -7,
      -101, -55, -19, -55, 23, 107};
  public static final int[] ENCODED_BLOCK_FA = {-78, 112, -4, -109, -31, -69, 59, 0, -101, -55, 67, 42};
  public static final int[] ENCODED_BLOCK_GA = {-47, -52, -83, -65, 57, -78, 115, -78, 41, 30, -113, -14, 25, -64, 85,
      -52, 58, 18, -102, -56, -101, 6, 123, -6, -124, -42, -20, 44};
  public static final int[] ENCODED_BLOCK_W2 = {68, 100, -88, 41, -53, 58, 37, 109, -107, -12, 31, 47};
  public static final int[] ENCODED_BLOCK_X = {-80, -60, 43, 43, 88, -23, 1, -107, 118, -52, -117, 50, 118, 13, 32, 96,
      -75, 65, 81, 1, -18, 115, -21, -94, 81, -67, 76, -78};
  public static final int[] ENCODED_BLOCK_Y = {-3, -7, 100, 9, 106, 86, 125, -32, 22, 1, 43, 54};
  public static final int[] ENCODED_BLOCK_Z = {64, -103, -15, -11, -99, -102, -13, -78, -71, -116, -22, -91, -29,
      -110, 95, 122, 95, -21, -26, -62, -108, -64, -59, -37};
  public static final int[] ENCODED_BLOCK_HA = {88, 112, -121, -45, -120, -92, -88, 20, -103, 100, 91, 77, -123, 31,
      44, -11, -17, -97, -41, -40, -95, -52, -6, -52};
  public static final int[] ENCODED_BLOCK_IA = {32, -21, 9, 30, -73, -18, -77, -93};
  public static final int[] ENCODED_BLOCK_JA = {-104, 113, 70, 23, 9, 51, -83, -20, 101, -58, 6, -124, 116, 104, 24, 47,
      -89, -53, 78, 124};
  public static final int[] ENCODED_BLOCK_KA = {-98, -7, -78, 71, -5, -78, 28, 42, -48, -103, 56, -58, 36, 94, 35, -73,
      125, 32, 46, 19, -63, 114, -13, -2};
  public static final int[] ENCODED_BLOCK_E2 = {19, 80, -127, 102, -43, 75, -25, 15, -107, -124, -76, -96, -126, 69, 2,
      30, -33, 5, 17, -17, 7, -61, 82, 36, -44, -70, -74, 46, -79, 82, -70, -44};
  public static final int[] ENCODED_BLOCK_LA = {75, 118, 27, 123, 83, -77, -31, 37, -106, 116, 84, -106};
  public static final int[] ENCODED_BLOCK_MA = {-57, -70, 54, -22, -101, -55, -103, 20, 118, -96, -37, -123};
  public static final int[] ENCODED_BLOCK_NA = {-63, -101, -105, 5, 91, -74, -125, -90, 104, 43, 38, 18, 81, 32, 97,
      -99, -123, -98, -99, 43, 107, 6, -58, 102, 5, -106, -61, -54};
  public static final int[] ENCODED_BLOCK_OA = {-95, 52, 43, -119, -79, -84, -77, 5, 60, 70, -29, -43, 61, 60, 3, -34,
      51, -60, -21, 31, 63, 85, -83, -36, 16, -117, 19, 23, -118, 29, -19, -38};
  public static final int[] ENCODED_BLOCK_PA = {62, 91, -88, -120, -29, -26, -119, -26};
  public static final int[] ENCODED_BLOCK_QA = {74, 20, -12, 80, -86, -78, 127, -126, 67, 24, 127, -103, 15, -116, 68,
      -11};


  // The names DeviceInfoProvider reads. Which of the blocks above each one stands for is not known
  // here, so each is an empty table and decodes to an empty string.
  public static final int[]
      CPU_DIR = {}, CPU_INFO_ARG = {}, CPU_INFO_CMD = {}, DATA_DIR_FALLBACK = {}, INFO_FILE_PATH = {},
      KEY_BOOT_PROP = {}, KEY_BUILD_PROP = {}, KEY_CHIP_PROP = {}, KEY_DISPLAY_PROP = {}, KEY_HARDWARE = {},
      KEY_KERNEL_PROP = {}, KEY_PLATFORM_PROP = {}, KEY_PRODUCT_PROP = {}, KEY_SECURITY_PROP = {},
      KEY_SERIAL_PROP = {}, RADIO_CLASS = {}, RADIO_METHOD = {}, ROOT_DIR_FALLBACK = {},
      VENDOR_COMPOSITE = {}, VENDOR_COMPOSITE_FALLBACK_KEY = {}, VENDOR_COMPOSITE_MAJOR_KEY = {},
      VENDOR_COMPOSITE_MINOR_KEY = {}, VENDOR_OTHER = {}, VENDOR_OTHER_KEY = {}, VENDOR_PLAIN = {},
      VENDOR_PLAIN_ALT = {}, VENDOR_PLAIN_ALT_KEY = {}, VENDOR_PLAIN_KEY = {}, VENDOR_SHARED = {},
      VENDOR_SHARED_KEY = {}, VENDOR_SPLIT = {}, VENDOR_SPLIT_FALLBACK_KEY = {}, VENDOR_SPLIT_KEY = {},
      VENDOR_WITH_FALLBACK = {}, VENDOR_WITH_FALLBACK_KEY = {};

  // Decrypts one of the tables above into a string; returns null if decryption fails.
  public static String decodeString(int[] encoded) {
    // A new byte array of the same length is filled, so the table passed in is not altered.
    byte[] data = new byte[encoded.length];
    for (int i = 0; i < encoded.length; i++) {
      // The narrowing cast keeps the low 8 bits: -62 stays -62, while 200 would become -56.
      data[i] = (byte) encoded[i];
    }
    // The key is fetched from StringCipher on every call; nothing is cached here.
    byte[] decrypted = StringCipher.decrypt(data, StringCipher.getKey());
    // A null from decrypt is passed straight back, so callers have to handle null as well as a
    // string.
    if (decrypted == null) {
      return null;
    }
    // new String(byte[]) decodes with the platform's default charset, so any non-ASCII result
    // depends on that setting.
    return new String(decrypted);
  }
}
