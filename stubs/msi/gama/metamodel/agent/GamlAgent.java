// Stand-in for the host platform: an agent of a species, with the model's get, set and call.
package msi.gama.metamodel.agent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import msi.gama.metamodel.shape.GamaPoint;
import msi.gama.metamodel.shape.ILocation;
import msi.gama.runtime.ExecutionScope;
import msi.gaml.compilation.AbstractGamlAdditions;
import msi.gaml.compilation.GamaHelper;
import msi.gaml.skills.ISkill;

public class GamlAgent implements IAgent {

	private final String name;
	private final Map<Class<?>, ISkill> skills;
	private final Map<String, Object> attributes = new HashMap<>();
	private List<GamaPoint> points;

	public GamlAgent(final String name, final Map<Class<?>, ISkill> skills, final GamaPoint... shape) {
		this.name = name;
		this.skills = skills;
		points = Arrays.asList(shape);
	}

	@Override
	public Object getAttribute(final String var) {
		return attributes.get(var);
	}

	@Override
	public void setAttribute(final String var, final Object value) {
		attributes.put(var, value);
	}

	@Override
	public GamaPoint getLocation() {
		double x = 0, y = 0;
		for (final GamaPoint p : points) {
			x += p.x / points.size();
			y += p.y / points.size();
		}
		return new GamaPoint(x, y);
	}

	@Override
	public void setLocation(final ILocation location) {
		// In this stub the shape is replaced by a single point, unlike GAMA, which moves the whole
		// shape to the new location.
		points = List.of(new GamaPoint(location.getX(), location.getY()));
	}

	@Override
	public List<GamaPoint> getPoints() {
		return points;
	}

	/** Reads a var as the model does: through its registered getter, if any. */
	public Object get(final String var) {
		final Class<?> skill = skillOf(AbstractGamlAdditions.GETTERS, var);
		return skill == null ? getAttribute(var)
				: AbstractGamlAdditions.GETTERS.get(skill).get(var).run(new ExecutionScope(this), this, skills.get(skill));
	}

	/** Writes a var as the model does: through its registered setter, if any. */
	public void set(final String var, final Object value) {
		final Class<?> skill = skillOf(AbstractGamlAdditions.SETTERS, var);
		if (skill == null) {
			setAttribute(var, value);
		} else {
			AbstractGamlAdditions.SETTERS.get(skill).get(var).run(new ExecutionScope(this), this, skills.get(skill), value);
		}
	}

	/** Runs a registered action of one of the agent's skills, its arguments given as name, value pairs. */
	public Object call(final String action, final Object... args) {
		final Class<?> skill = skillOf(AbstractGamlAdditions.ACTIONS, action);
		if (skill == null) { throw new IllegalArgumentException(name + " has no action " + action); }
		return AbstractGamlAdditions.ACTIONS.get(skill).get(action).run(new ExecutionScope(this, args), this, skills.get(skill));
	}

	private Class<?> skillOf(final Map<Class<?>, Map<String, GamaHelper>> registry, final String key) {
		for (final Class<?> skill : skills.keySet()) {
			if (registry.getOrDefault(skill, Map.of()).containsKey(key)) { return skill; }
		}
		return null;
	}

	@Override
	public String toString() {
		return name;
	}
}
