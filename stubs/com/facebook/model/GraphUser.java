// Stand-in for the Facebook SDK, a sign-in service that can't be reached here: the user that the
// "me" request answers.
package com.facebook.model;

public final class GraphUser
{
	private final String id;
	private final String name;

	public GraphUser(String id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}
}
