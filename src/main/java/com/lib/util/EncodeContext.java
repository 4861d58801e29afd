/*
 * Collects a BitWriter, a count per string, a set of names, and prefix, suffix and length settings
 * into one package-private holder. Its getters hand out the live objects, so every holder of the
 * context reads and changes the same state.
 */
package com.lib.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class EncodeContext
{
	private BitWriter bitWriter = new BitWriter();
	/**
	 * Returned as is, not copied, so callers update the counts in place; uniqueNames is handed out
	 * the same way.
	 */
	private Map<String, Integer> frequencies = new HashMap<String, Integer>();
	private Set<String> uniqueNames = new HashSet<String>();
	
	private String prefix = "";
	private String suffix = "";
	/**
	 * Both bounds start at 2, and the setters accept any value, so nothing here keeps minLength at
	 * or below maxLength.
	 */
	private int minLength = 2;
	private int maxLength = 2;
	

	/**
	 * Every call returns the same writer, so all bits go into one output until its finish is
	 * called.
	 */
	public final BitWriter getBitWriter()
	{
	    return this.bitWriter;
	}

	public final Map<String, Integer> getFrequencies()
	{
	    return frequencies;
	}
	
	public final Set<String> getUniqueNames()
	{
	    return uniqueNames;
	}
	
	public final String getPrefix()
	{
	    return prefix;
	}

	public final void setPrefix(String prefix)
	{
	    this.prefix = prefix;
	}

	public final String getSuffix()
	{
	    return suffix;
	}

	public final void setSuffix(String postfix)
	{
	    this.suffix = postfix;
	}
	
	public final int getMinLength()
	{
	    return this.minLength;
	}
	
	public final void setMinLength(int min)
	{
	    this.minLength = min;
	}
	
	public final int getMaxLength()
	{
	    return this.maxLength;
	}
	
	public final void setMaxLength(int max)
	{
	    this.maxLength = max;
	}
}
