// Stand-in for the host platform: a skill that species can have.
package msi.gaml.skills;

public interface ISkill {}
