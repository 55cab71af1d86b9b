// Stand-in for the host platform: the code run for a getter, a setter, an action or an operator.
package msi.gaml.compilation;

import msi.gama.metamodel.agent.IAgent;
import msi.gama.runtime.IScope;
import msi.gaml.skills.ISkill;
import msi.gaml.types.IType;

public class GamaHelper {

	public GamaHelper() {}

	public GamaHelper(final Class<?> skill) {}

	public GamaHelper(final IType returnType, final Class<?> skill) {}

	public Object run(final IScope scope, final Object... values) {
		throw new UnsupportedOperationException();
	}

	public Object run(final IScope scope, final IAgent agent, final ISkill skill, final Object... values) {
		throw new UnsupportedOperationException();
	}
}
