// Stand-in for the MindTerm class SSH2Preferences, backed by JSch. The properties are only held:
// SSH2SimpleClient always uses password authentication.
package com.mindbright.ssh2;

import java.util.Properties;

/**
 * Settings of an SSH2 transport.
 */
public class SSH2Preferences {

  private final Properties properties;


  /**
   * Creates preferences from the given properties (the object is kept, not copied).
   *
   * @param properties the settings, e.g. "auth-method", "server", "port", "username".
   */
  public SSH2Preferences( Properties properties ) {
    this.properties = properties;
  }

}
