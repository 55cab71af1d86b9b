// Stand-in for the host platform: the description of a var, an action or an argument.
package msi.gaml.descriptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import msi.gaml.factories.ChildrenProvider;

public class IDescription {

	private final String keyword;
	private final Map<String, String> facets = new HashMap<>();
	private final List<?> children;

	/** The facets are given as name, value pairs. */
	public IDescription(final String keyword, final ChildrenProvider children, final String... facets) {
		this.keyword = keyword;
		this.children = children == null ? List.of() : children.getChildren();
		for (int i = 0; i < facets.length; i += 2) {
			this.facets.put(facets[i], facets[i + 1]);
		}
	}

	public String getFacet(final String name) {
		return facets.get(name);
	}
}
