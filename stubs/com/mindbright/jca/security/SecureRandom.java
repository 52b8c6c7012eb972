// Stand-in for the MindTerm class SecureRandom, backed by java.security.SecureRandom (JSch keeps
// its own random source).
package com.mindbright.jca.security;

/**
 * A secure random number generator seeded with caller-supplied bytes.
 */
public class SecureRandom extends java.security.SecureRandom {

  /**
   * Creates a generator and mixes the given seed into it.
   *
   * @param seed the seed bytes.
   */
  public SecureRandom( byte[] seed ) {
    super( seed );
  }

}
