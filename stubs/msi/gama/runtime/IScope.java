// Stand-in for the host platform: what an action runs with.
package msi.gama.runtime;

import java.util.Random;

import msi.gama.metamodel.agent.IAgent;

public interface IScope {

	IAgent getAgentScope();

	Object getArg(String name);

	boolean hasArg(String name);

	double getFloatArg(String name);

	int getIntArg(String name);

	double getStep();

	Random getRandom();
}
