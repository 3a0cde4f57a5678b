/*
 * Stand-in for the OpenFeint SDK's Leaderboard (a sign-in/game-network service, not served by any
 * registry): it names the board that a Score is submitted to.
 */
package com.openfeint.api.resource;

public class Leaderboard
{
	final String id;

	public Leaderboard(String id)
	{
		this.id = id;
	}
}
