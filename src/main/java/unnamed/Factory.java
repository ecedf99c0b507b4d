/*
 * Single-method contract that builds an Instance from a Config.
 */
package unnamed;

public interface Factory {
    Instance create(Config config);
}
