/*
 * Named constants for how output is prefixed. Each instance only carries its name, which toString
 * returns, so the constants compare by identity.
 */
package unnamed;

public final class OutputPrefixType {
  public final String name;

  public OutputPrefixType(String name) {
    this.name = name;
  }

  public static final OutputPrefixType TINK = new OutputPrefixType("TINK");

  public static final OutputPrefixType CRUNCHY = new OutputPrefixType("CRUNCHY");

  public static final OutputPrefixType LEGACY = new OutputPrefixType("LEGACY");

  public static final OutputPrefixType NO_PREFIX = new OutputPrefixType("NO_PREFIX");

  @Override
  public String toString() {
    return name;
  }
}
