/*
 * Stand-in for the Simple Facebook library (com.sromku simple-fb, not served by the registry),
 * a sign-in service: told of the user's friends.
 */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

import java.util.List;

public abstract class OnFriendsListener extends OnActionListener<List<Profile>> {
}
