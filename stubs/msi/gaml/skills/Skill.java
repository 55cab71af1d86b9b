// Stand-in for the host platform: the base of the skills.
package msi.gaml.skills;

import msi.gama.metamodel.agent.IAgent;
import msi.gama.runtime.IScope;

public class Skill implements ISkill {

	public IAgent getCurrentAgent(final IScope scope) {
		return scope.getAgentScope();
	}
}
