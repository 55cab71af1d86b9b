// Stand-in for the host platform: a container of values.
package msi.gama.util;

public interface IContainer<T> extends Iterable<T> {}
