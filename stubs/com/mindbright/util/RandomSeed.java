// Stand-in for the MindTerm class RandomSeed, backed by java.security.SecureRandom (JSch keeps its
// own random source).
package com.mindbright.util;

import java.security.SecureRandom;

/**
 * Source of random seed bytes.
 */
public class RandomSeed {

  private final SecureRandom random = new SecureRandom();


  /**
   * Returns freshly generated random bytes.
   *
   * @param count the number of bytes wanted.
   * @param feedback ignored by this stand-in.
   * @return count random bytes.
   */
  public byte[] getBytesBlocking( int count, boolean feedback ) {
    byte[] bytes = new byte[ count ];
    random.nextBytes( bytes );
    return bytes;
  }

}
