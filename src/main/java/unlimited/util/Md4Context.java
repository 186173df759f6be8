/*
 * Holds Md4 digest state: four state words, two count words and a 64-byte block buffer. The
 * constructor loads fixed starting words, while reset() zeroes all of them. copyToBuffer copies
 * nothing when textOffset equals text.length.
 */
package unlimited.util;

/**
 * Container class to hold Md4 hash context.
 */
class Md4Context {
  int[] state;
  int[] count;
  byte[] buffer = new byte[64];

  Md4Context() {
    state = new int[4];
    count = new int[2];

    state[0] = 0x67452301;
    state[1] = 0xefcdab89;
    state[2] = 0x98badcfe;
    state[3] = 0x10325476;

    count[1] = count[0] = 0;
  }

  void reset() {
    state[0] = 0;
    state[1] = 0;
    state[2] = 0;
    state[3] = 0;

    count[0] = 0;
    count[1] = 0;

    for (int i = 0; i < 64; i++) {
      buffer[i] = 0;
    }
  }

  void copyToBuffer(int bufferOffset, byte[] text, int textOffset, int textLength) {
    if (textOffset == text.length) return;
    System.arraycopy(text, textOffset, buffer, bufferOffset, textLength);
  }
}
