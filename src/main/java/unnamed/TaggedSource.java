/*
 * Adds no members to BaseSource and only gives it a distinct type.
 */
package unnamed;

public interface TaggedSource extends BaseSource {
}
