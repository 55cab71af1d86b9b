// Stand-in for the host platform: a path from a source to a target along edges.
package msi.gama.util.path;

import java.util.List;

import msi.gama.metamodel.agent.IAgent;

public class GamaPath implements IPath {

	private final Object target;
	private final List<IAgent> edges;

	public GamaPath(final Object source, final Object target, final List<IAgent> edges) {
		this.target = target;
		this.edges = edges;
	}

	@Override
	public List<IAgent> getEdgeList() {
		return edges;
	}

	@Override
	public Object getEndVertex() {
		return target;
	}
}
