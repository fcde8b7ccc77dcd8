/*
 * Declares an abstract subclass of BaseComponent that adds no members.
 */
package unnamed;

public abstract class ProxyBase extends BaseComponent {
}
