/*
 * Keeps a three-word state: seed resets it from fixed constants and a password, update stirs it
 * with each byte, and nextByte reads it one byte at a time. Two of the words pass through a
 * table-driven CRC step.
 */
package checksum;

import net.lingala.zip4j.util.Zip4jUtil;

public class CrcRandom {
   private static final int[] crcTable = new int[256];
   private final int[] state = new int[3];

   static {
      for(int i = 0; i < 256; ++i) {
         int crc = i;

         for(int j = 0; j < 8; ++j) {
            if ((crc & 1) == 1) {
               crc = -306674912 ^ crc >>> 1;
            } else {
               crc >>>= 1;
            }
         }

         crcTable[i] = crc;
      }

   }

   /**
    * The mask drops the sign extension of a negative byte, so the table index stays in 0 to 255.
    */
   private int crcStep(final int crc, final byte b) {
      return crcTable[(crc ^ b) & 255] ^ crc >>> 8;
   }

   // Derives the next key-stream byte from the third state word
   public byte nextByte() {
      // For a state word of 254, the product 254 times 255 is 64770; shifting by eight leaves 253,
      // returned as the byte -3.
      int temp = this.state[2] | 2;
      return (byte)(temp * (temp ^ 1) >>> 8);
   }

   /**
    * Until this runs, every state word is zero. The password bytes are then fed through update in
    * order.
    */
   public void seed(final char[] seed, final boolean utf8) {
      this.state[0] = 305419896;
      this.state[1] = 591751049;
      this.state[2] = 878082192;
      byte[] bytes = Zip4jUtil.convertCharArrayToByteArray(seed, utf8);
      int length = bytes.length;

      for(int index = 0; index < length; ++index) {
         int i = bytes[index];
         this.update((byte)(i & 255));
      }

   }

   public void update(final byte b) {
      this.state[0] = this.crcStep(this.state[0], b);
      // The multiply and add wrap around in 32 bits. Only the top byte of the result feeds the
      // third word.
      this.state[1] += this.state[0] & 255;
      this.state[1] = this.state[1] * 134775813 + 1;
      this.state[2] = this.crcStep(this.state[2], (byte)(this.state[1] >> 24));
   }
}
