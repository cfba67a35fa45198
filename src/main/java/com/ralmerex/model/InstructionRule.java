/*
 * Pairs a freight rule's name with its text as two Strings, with no logic or checks.
 */
package com.ralmerex.model;

//===================================================================================
//	Freight rule of an order
//===================================================================================
public class InstructionRule{

	/**
	 * Free text, not parsed into any amounts here.
	 */
	private String rule;					//rule text
	private String instruction;			//rule name


	public String getRule() {
		return rule;
	}
	public void setRule(String rule) {
		this.rule = rule;
	}
	public String getInstruction() {
		return instruction;
	}
	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}
}
