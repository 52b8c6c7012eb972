// Stand-in for the MindTerm class SecureRandomAndPad, backed by JSch, which keeps its own random
// source, so the wrapped generator is only held.
package com.mindbright.util;

import com.mindbright.jca.security.SecureRandom;

/**
 * Random source handed to an SSH2 transport.
 */
public class SecureRandomAndPad {

  private final SecureRandom random;


  /**
   * Wraps the given generator.
   *
   * @param random the generator to wrap.
   */
  public SecureRandomAndPad( SecureRandom random ) {
    this.random = random;
  }

}
