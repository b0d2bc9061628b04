/*
 * Gson type token for HashMap<String, Object>, keeping the MeldelixMisocial$10$2 passed in.
 */
package com.meldelix.Misocial;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class MeldelixMisocial$10$2$1
		extends TypeToken<HashMap<String, Object>>
{
	final MeldelixMisocial$10$2 owner;

	MeldelixMisocial$10$2$1(MeldelixMisocial$10$2 ownerParam)
	{
		this.owner = ownerParam;
	}
}
