/*
 * Pairs a class ID with its name, both kept as plain strings.
 */
package com.ixsario.kekeShoes.entity;

public class Classification {
	public String classID;
	public String className;

}
