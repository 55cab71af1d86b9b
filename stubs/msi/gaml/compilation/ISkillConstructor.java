// Stand-in for the host platform: makes an instance of a skill.
package msi.gaml.compilation;

import msi.gaml.skills.ISkill;

public interface ISkillConstructor {

	ISkill newInstance();
}
