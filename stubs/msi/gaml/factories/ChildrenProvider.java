// Stand-in for the host platform: the children of a description.
package msi.gaml.factories;

import java.util.List;

public class ChildrenProvider {

	private final List<?> children;

	public ChildrenProvider(final List<?> children) {
		this.children = children;
	}

	public List<?> getChildren() {
		return children;
	}
}
