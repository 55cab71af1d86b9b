// Stand-in for the host platform: a species, its skills and its agents.
package msi.gaml.species;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import msi.gama.metamodel.agent.GamlAgent;
import msi.gama.metamodel.shape.GamaPoint;
import msi.gama.util.GamaList;
import msi.gama.util.IContainer;
import msi.gaml.compilation.AbstractGamlAdditions;
import msi.gaml.descriptions.IDescription;
import msi.gaml.skills.ISkill;

public class GamlSpecies implements IContainer<GamlAgent> {

	private final String name;
	private final Map<Class<?>, ISkill> skills = new LinkedHashMap<>();
	private final List<GamlAgent> agents = new GamaList<>();

	public GamlSpecies(final String name, final String... skillNames) {
		this.name = name;
		for (final String skillName : skillNames) {
			final ISkill skill = AbstractGamlAdditions.SKILLS.get(skillName).newInstance();
			skills.put(skill.getClass(), skill);
		}
	}

	/** Creates an agent of the given shape (one point, or a polyline) and initialises the vars of its skills. */
	public GamlAgent createAgent(final GamaPoint... shape) {
		final GamlAgent agent = new GamlAgent(name + agents.size(), skills, shape);
		for (final Class<?> skill : skills.keySet()) {
			for (final IDescription var : AbstractGamlAdditions.VARS.getOrDefault(skill, Map.of()).values()) {
				agent.setAttribute(var.getFacet("name"), initialValue(var));
			}
		}
		agents.add(agent);
		return agent;
	}

	private static Object initialValue(final IDescription var) {
		final String init = var.getFacet("init");
		switch (Integer.parseInt(var.getFacet("type"))) {
			case 1:
				return init == null ? 0 : Integer.valueOf(init);
			case 2:
				return init == null ? 0.0 : Double.valueOf(init);
			case 3:
				return Boolean.parseBoolean(init);
			case 5:
				return new GamaList<>();
			case 10:
				return new HashMap<>();
			default:
				// Other types get null here, whereas GAMA gives each type its own default value.
				return null;
		}
	}

	@Override
	public Iterator<GamlAgent> iterator() {
		return agents.iterator();
	}
}
