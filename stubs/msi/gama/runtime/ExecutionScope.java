// Stand-in for the host platform: the acting agent and its arguments; one step and one seeded Random for the run.
package msi.gama.runtime;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import msi.gama.metamodel.agent.IAgent;

public class ExecutionScope implements IScope {

	public static double step = 1.0;
	public static final Random RANDOM = new Random(1);

	private final IAgent agent;
	private final Map<String, Object> args = new HashMap<>();

	/** The arguments are given as name, value pairs. */
	public ExecutionScope(final IAgent agent, final Object... args) {
		this.agent = agent;
		for (int i = 0; i < args.length; i += 2) {
			this.args.put((String) args[i], args[i + 1]);
		}
	}

	@Override
	public IAgent getAgentScope() {
		return agent;
	}

	@Override
	public Object getArg(final String name) {
		return args.get(name);
	}

	@Override
	public boolean hasArg(final String name) {
		return args.get(name) != null;
	}

	@Override
	public double getFloatArg(final String name) {
		return ((Number) args.get(name)).doubleValue();
	}

	@Override
	public int getIntArg(final String name) {
		return ((Number) args.get(name)).intValue();
	}

	@Override
	public double getStep() {
		return step;
	}

	@Override
	public Random getRandom() {
		return RANDOM;
	}
}
