/*
 * Gson type token for HashMap<String, Object>, keeping the MeldelixMisocial$12 given to it.
 */
package com.meldelix.Misocial;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class MeldelixMisocial$12$1
		extends TypeToken<HashMap<String, Object>>
{
	final MeldelixMisocial$12 owner;

	MeldelixMisocial$12$1(MeldelixMisocial$12 ownerParam)
	{
		this.owner = ownerParam;
	}
}
